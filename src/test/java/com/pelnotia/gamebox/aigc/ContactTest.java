/*
 * Feeds the contacts screen from a fake address book and checks that contacts are grouped under
 * letter headers. It then invites one contact and checks that only that contact's button changes
 * to 已邀请.
 */
package com.pelnotia.gamebox.aigc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.ui.contact.ContactActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ContactTest extends AigcTestBase {

    /** The phone's address book. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor's columns come from the caller's projection. Each row has two values, so
            // a projection of any other width makes addRow throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The same three rows are returned for any URI or selection, with phone numbers
            // written with spaces, with dashes, and plain.
            cursor.addRow(new Object[]{"Zoe", "139 0000 0003"});
            cursor.addRow(new Object[]{"Amy", "139-0000-0001"});
            cursor.addRow(new Object[]{"Andy", "13900000002"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void groupsContactsByLetterAndInvitesOne() {
        login();
        // The provider is registered under the contacts authority, so the screen's contact queries
        // reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactActivity a = Robolectric.buildActivity(ContactActivity.class).setup().get();
        View root = root(a);
        // Numbers are shown without separators: 139-0000-0001 must appear as 13900000001, because
        // text matches by substring.
        waitText(root, "13900000001");
        // exact is used because a single letter would otherwise match inside a name or other text.
        assertNotNull(exact(root, "A"));
        assertNotNull(exact(root, "Z"));

        inviteButton(root, "13900000001").performClick();
        waitToast("邀请成功");
        waitFor(() -> "已邀请".equals(inviteButton(root, "13900000001").getText().toString()));
        // An invited contact's button reads 已邀请 and is disabled, while the other contact's button
        // stays 邀请.
        assertEquals(false, inviteButton(root, "13900000001").isEnabled());
        assertEquals("邀请", inviteButton(root, "13900000002").getText().toString());
    }

    /** The invite button of the contact with this phone number, as bound now. */
    static Button inviteButton(View root, String phone) {
        // The number's view is two levels under the row, and the row holds the invite button.
        return ((View) text(root, phone).getParent().getParent()).findViewById(R.id.btn_action);
    }
}
