/*
 * Submits a real-name check from the account security screen. A Latin-letter name and a 14-digit
 * ID are each refused with a toast. A valid pair is sent, and then the cached user and the
 * security screen both show the recognized state.
 */
package com.pelnotia.gamebox.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.ui.user.AccountSecurityActivity;
import com.pelnotia.gamebox.ui.user.RealnameRecognizeActivity;

import org.junit.Test;

public class RealnameTest extends AccountTestBase {

    @Test
    public void nameAndIdNumberAreCheckedSentAndTheCachedUserUpdated() {
        login("13800000004", "123456");
        AccountSecurityActivity security = open(AccountSecurityActivity.class);
        waitFor(() -> string(R.string.unrecognized).equals(text(security, R.id.tv_recognize_state)));
        security.findViewById(R.id.tv_recognize_title).performClick();
        RealnameRecognizeActivity activity = startNext(RealnameRecognizeActivity.class);

        type(activity, R.id.edt_real_name, "Zhang");
        type(activity, R.id.edt_idcard, "110101199001011234");
        activity.findViewById(R.id.btn_commit).performClick();
        // The toast is read with no wait, because the screen refuses these entries itself.
        assertEquals(string(R.string.tip_real_name_illegal), toast());

        type(activity, R.id.edt_real_name, "张三");
        type(activity, R.id.edt_idcard, "11010119900101");
        activity.findViewById(R.id.btn_commit).performClick();
        assertEquals(string(R.string.tip_id_card_number_illegal), toast());

        type(activity, R.id.edt_idcard, "110101199001011234");
        activity.findViewById(R.id.btn_commit).performClick();
        waitFor(() -> string(R.string.commit_success).equals(toast()));
        assertTrue(activity.isFinishing());
        // age_status 2 marks the user as real-named; the backend's pay checks require this same
        // value.
        assertEquals(2, UserManager.getUser().age_status);
        assertEquals("张三", UserManager.getUser().real_name);

        // The security screen's label updates only after the screen is returned to, so it is
        // waited for after returnTo.
        returnTo(security);
        waitFor(() -> string(R.string.recognized).equals(text(security, R.id.tv_recognize_state)));
    }
}
