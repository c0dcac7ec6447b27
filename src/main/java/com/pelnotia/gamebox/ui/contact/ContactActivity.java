/*
 * Lists the phone's contacts grouped by first letter, once the contacts permission is held.
 * onCreate sets up the list and either loads at once or asks for the permission; the permission
 * callback loads on grant, or shows a dialog that points to settings. loadContacts queries the
 * phone number rows, strips spaces and dashes from the numbers, sorts the rows into a map keyed by
 * letter, and hands the groups to the adapter.
 */
package com.pelnotia.gamebox.ui.contact;

import android.Manifest;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.PermissionUtils;
import com.pelnotia.gamebox.bean.ContactInfo;
import com.pelnotia.gamebox.bean.LetterInfo;
import com.pelnotia.gamebox.ui.aigc.adapter.LetterAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 邀请通讯录好友：读取手机通讯录，按首字母分组显示，每个联系人可单独发送邀请短信
 */
public class ContactActivity extends TitleActivity {
    /**
     * Ties the permission result back to this request; results that carry any other code are
     * ignored.
     */
    private static final int REQUEST_READ_CONTACTS = 1201;

    private LetterAdapter letterAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_contact);
        titleBar.setTitle(R.string.invite_contacts);

        RecyclerView recyclerView = findView(R.id.rv_contact);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        letterAdapter = new LetterAdapter(this);
        recyclerView.setAdapter(letterAdapter);

        if (PermissionUtils.checkPermissions(this, Manifest.permission.READ_CONTACTS)) {
            loadContacts();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_READ_CONTACTS) {
            return;
        }
        if (PermissionUtils.allGranted(grantResults)) {
            loadContacts();
        } else {
            PermissionUtils.showSettingsDialog(getString(R.string.tip_contacts_permission));
        }
    }

    /**
     * 读取带手机号的联系人，按首字母 A-Z 分组，其它归到 #
     */
    private void loadContacts() {
        // TreeMap keeps its keys in String order, so the groups come out A to Z with no separate
        // sort.
        Map<String, LetterInfo> letters = new TreeMap<>();
        // Phone data rows are queried, not contacts, so a contact with two numbers gives two
        // entries and a contact with no number gives none.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContactInfo contact = new ContactInfo();
                contact.name = cursor.getString(0);
                // Whitespace and dashes are removed, e.g. "12 34-56" becomes "123456"; a null
                // number stays null.
                contact.phone = cursor.getString(1) == null ? null : cursor.getString(1).replaceAll("[\\s-]", "");
                String letter = contact.getLetter();
                // Anything that is not a single uppercase Latin letter, such as a digit or a
                // lowercase letter, goes into the # group.
                if (!letter.matches("[A-Z]")) {
                    letter = "#";
                }
                // "#" is keyed as "[" (the character after "Z"), so its group comes last
                String key = "#".equals(letter) ? "[" : letter;
                LetterInfo info = letters.get(key);
                if (info == null) {
                    info = new LetterInfo();
                    info.letter = letter;
                    info.data = new ArrayList<>();
                    letters.put(key, info);
                }
                info.data.add(contact);
            }
            CommonUtils.closeQuietly(cursor);
        }
        List<LetterInfo> list = new ArrayList<>(letters.values());
        letterAdapter.setData(list);
        letterAdapter.notifyDataSetChanged();
        // The empty text shows when no rows were read, including when the query returned a null
        // cursor.
        findView(R.id.tv_empty).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
