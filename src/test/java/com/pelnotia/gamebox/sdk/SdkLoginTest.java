/*
 * Builds the intent that a game's SDK sends to EntryActivity and reads back the activity result
 * the game would receive. The intent carries a command, a caller package and a checksum made by
 * SignUtil from the app id, the SDK version and a chosen package. When the user is already logged
 * in, the entry shows the account and returns the token once go is tapped. When logged out, it
 * first starts LoginActivity and returns the token when the controller brings it back. A checksum
 * signed for a different package cancels the entry before any content is built.
 */
package com.pelnotia.gamebox.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.pelnotia.gamebox.GameBoxTestBase;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.opensdk.EntryActivity;
import com.pelnotia.gamebox.opensdk.sign.SignUtil;
import com.pelnotia.gamebox.ui.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/** A game asks the app to log in through the SDK entry; the token comes back as the result. */
public class SdkLoginTest extends GameBoxTestBase {
    /**
     * Always sent as the caller package; signing with the same package gives a matching checksum.
     */
    static final String GAME_PACKAGE = "com.example.game";

    /** The intent a game's SDK sends: command, caller, and the checksum the SDK protocol builds. */
    static Intent sdkIntent(int command, String appPackage) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntryActivity.class);
        intent.putExtra("_hmmessage_command_type", command);
        intent.putExtra("_hmmessage_appId", "g101");
        intent.putExtra("_hmmessage_sdkVersion", 3);
        intent.putExtra("_hmmessage_appPackage", GAME_PACKAGE);
        // The checksum is signed for appPackage, which can differ from the caller package in the
        // extra above; aWrongChecksumIsRefused uses that mismatch to make a bad checksum.
        intent.putExtra("_hmmessage_checksum", SignUtil.buildSign("g101", 3, appPackage));
        // The transaction is "tx-" plus the command, for example tx-1 for login, and the result
        // has to echo it back.
        intent.putExtra("_hmboxapi_basereq_transaction", "tx-" + command);
        return intent;
    }

    /** What the game receives: the activity result of the entry. */
    static Bundle result(Activity entry) {
        // Checking RESULT_OK here means a cancelled entry fails every caller before the extras are
        // read.
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
        return shadowOf(entry).getResultIntent().getExtras();
    }

    @Test
    public void loggedInTheTokenGoesBackAfterTheTips() {
        login();
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, sdkIntent(1, GAME_PACKAGE)).setup().get();
        // The entry's content is filled in asynchronously, so the test waits until the go button
        // exists.
        waitFor(() -> entry.findViewById(R.id.tv_go) != null);
        assertEquals("test", ((TextView) entry.findViewById(R.id.tv_account)).getText().toString());

        entry.findViewById(R.id.tv_go).performClick();
        assertTrue(entry.isFinishing());
        Bundle result = result(entry);
        assertEquals(1, result.getInt("_hmmessage_command_type"));
        assertEquals(0, result.getInt("_hmboxapi_baseresp_errcode"));
        // The openId field of the result is expected to carry the logged-in user's token.
        assertEquals("test-token-1", result.getString("_hmboxapi_baseresp_openId"));
        assertEquals("tx-1", result.getString("_hmboxapi_baseresp_transaction"));
    }

    @Test
    public void loggedOutTheLoginScreenOpensFirst() {
        ActivityController<EntryActivity> controller = Robolectric.buildActivity(EntryActivity.class, sdkIntent(1, GAME_PACKAGE)).setup();
        EntryActivity entry = controller.get();
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // Stopping the entry, logging in and then restarting and resuming it plays out the return
        // from the login screen; the entry is expected to finish with the token without another
        // tap.
        controller.pause().stop();
        login();
        controller.restart().resume();
        assertTrue(entry.isFinishing());
        assertEquals("test-token-1", result(entry).getString("_hmboxapi_baseresp_openId"));
    }

    @Test
    public void aWrongChecksumIsRefused() {
        login();
        // Signed for com.example.other while the caller extra still says GAME_PACKAGE.
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, sdkIntent(1, "com.example.other")).setup().get();
        assertTrue(entry.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(entry).getResultCode());
        // A null R.id.content shows that no content view was inflated.
        assertNull(entry.findViewById(R.id.content));
    }
}
