/*
 * Drives the circle creation screen and the settings screens of existing circles, then checks each
 * outcome both on screen and in what the backend returns for circle and member queries. settings
 * opens a circle's settings through its home page, and most tests start from it. fillInNewCircle
 * walks the create screen through an icon upload and the name and intro sub-screens, handing each
 * sub-screen's result back with returnResult so the create screen sees it. Every test logs in
 * first. The backend's records change as the steps run, so list sizes and indexes in the
 * assertions reflect the state at that point.
 */
package com.pelnotia.gamebox.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.ui.circle.CircleHomePageActivity;
import com.pelnotia.gamebox.ui.circle.CircleMemberFragment;
import com.pelnotia.gamebox.ui.circle.CircleQrCodeActivity;
import com.pelnotia.gamebox.ui.circle.CreateCircleActivity;
import com.pelnotia.gamebox.ui.circle.DynamicVisibleSetActivity;
import com.pelnotia.gamebox.ui.circle.EditCircleIntroActivity;
import com.pelnotia.gamebox.ui.circle.EditCircleNameActivity;

import org.json.JSONObject;
import org.junit.Test;

/** Creating a circle, and a circle's settings: name, intro, icon, post visibility, members, quit, dissolve. */
public class CircleSettingsTest extends CirclesTestBase {

    /** Opens the settings of a circle from its home page (the title's right button). */
    static CreateCircleActivity settings(int circleId) {
        // CircleHomePageTest builds the circle's home page. Clicking its right title button starts
        // the settings screen, and next() builds that screen, failing if any other activity was
        // started.
        CircleHomePageActivity home = CircleHomePageTest.home(circleId);
        home.findViewById(R.id.tv_title_right).performClick();
        return next(CreateCircleActivity.class);
    }

    @Test
    public void createsACircle() throws Exception {
        // a user's first circle is free (the test user owns one already)
        login("13800000002", "654321");
        // fillInNewCircle leaves the screen with an icon, a name and an intro set, so this click
        // submits a complete circle.
        CreateCircleActivity create = fillInNewCircle();
        create.findViewById(R.id.btn_create_circle).performClick();
        // The TipDialog appearing marks the end of the create request, so the backend list queried
        // next already holds the new circle.
        waitFor(() -> create.getSupportFragmentManager().findFragmentByTag("TipDialog") != null);
        // At this point the new circle sits at index 3 of the backend's circle list.
        JSONObject circle = backend("circle/lists").getJSONArray("data").getJSONObject(3);
        assertEquals("新手互助圈", circle.getString("name"));
        assertEquals("新手提问，老手解答", circle.getString("intro"));
        assertEquals("1", circle.getString("visible"));
        // Only the shape of the upload URL is checked, because the local server's port can be any
        // number.
        assertTrue(circle.getString("icon").matches("http://127.0.0.1:\\d+/files/upload/.*"));

        // search finds it, joined
        RecyclerView found = CircleBrowseTest.searchCircles("新手互助");
        assertEquals("新手互助圈", text(row(found, 0), R.id.tv_name));
        assertEquals(str(R.string.joined), text(row(found, 0), R.id.btn_join));
        // in circle 301, which the test user owns, this user is a member who can only quit
        assertEquals(str(R.string.quit_circle), text(content(settings(301)), R.id.btn_action));
    }

    @Test
    public void aSecondCircleIsPaidWithThePayPassword() throws Exception {
        // The default login owns circle 301 already, so the circle created here is a paid second
        // one.
        login();
        // Sets the pay password the second attempt enters. The first attempt types a different one
        // to reach the error path.
        SendRedPacketTest.setPayPassword("258147");
        CreateCircleActivity create = fillInNewCircle();
        create.findViewById(R.id.btn_create_circle).performClick();
        // the price of a second circle is asked in the create-circle prompt
        waitFor(() -> payPrompt(create) != null && payPrompt(create).getView() != null);
        assertEquals("500", text(payPrompt(create).getView(), R.id.tv_amount));
        ((EditText) payPrompt(create).getView().findViewById(R.id.edt_pay_password)).setText("111222");
        waitFor(() -> "支付密码错误(2058)".equals(toast()));
        // The old prompt must be gone before the retry, or the next wait could match the stale
        // fragment.
        waitFor(() -> payPrompt(create) == null);

        create.findViewById(R.id.btn_create_circle).performClick();
        waitFor(() -> payPrompt(create) != null && payPrompt(create).getView() != null);
        ((EditText) payPrompt(create).getView().findViewById(R.id.edt_pay_password)).setText("258147");
        waitFor(() -> create.getSupportFragmentManager().findFragmentByTag("TipDialog") != null);
        // Index 3 again holds the newly created circle.
        assertEquals("新手互助圈", backend("circle/lists").getJSONArray("data").getJSONObject(3).getString("name"));
    }

    /**
     * Finds the pay prompt by its tag, and returns null while it is not shown.
     */
    private static android.support.v4.app.Fragment payPrompt(CreateCircleActivity create) {
        return create.getSupportFragmentManager().findFragmentByTag("InputPayPwdForCreateCircleDialog");
    }

    /** Discover's "create circle" entry, with an icon, a name and an intro filled in. */
    private static CreateCircleActivity fillInNewCircle() throws Exception {
        // circleTab, in CircleBrowseTest, shows the circle tab, whose create entry starts
        // CreateCircleActivity.
        CircleBrowseTest.circleTab().findViewById(R.id.tv_create_circle).performClick();
        CreateCircleActivity create = next(CreateCircleActivity.class);

        // the button acts once circle/check_power has answered
        waitFor(() -> {
            // Keeps clicking until the button reacts. With no icon chosen yet, a working button
            // answers with the upload-picture tip, which shows the power check has answered.
            create.findViewById(R.id.btn_create_circle).performClick();
            return str(R.string.tip_upload_pic).equals(toast());
        });

        // Hands over an 8x8 PNG as if the crop step had returned it, which starts the upload that
        // the success toast then confirms.
        create.onCropped(pictureFile("icon.png"));
        waitFor(() -> str(R.string.upload_success).equals(toast()));

        create.findViewById(R.id.tv_input_circle_name).performClick();
        // The name screen was started for a result, so it is taken from the caller's pending
        // requests rather than from the application's start queue.
        EditCircleNameActivity name = nextForResult(create, EditCircleNameActivity.class);
        ((EditText) name.findViewById(R.id.ed_circle_name)).setText("新手互助圈");
        name.findViewById(R.id.tv_title_right).performClick();
        // Without handing back the result, the create screen would never see the name typed on the
        // sub-screen.
        returnResult(create, name);

        create.findViewById(R.id.rl_intro).performClick();
        EditCircleIntroActivity intro = nextForResult(create, EditCircleIntroActivity.class);
        ((EditText) intro.findViewById(R.id.ed_circle_intro)).setText("新手提问，老手解答");
        intro.findViewById(R.id.tv_title_right).performClick();
        returnResult(create, intro);
        return create;
    }

    @Test
    public void editsNameIntroVisibilityAndIcon() throws Exception {
        login();
        // Circle 301 belongs to the default user, so all of its settings can be edited.
        CreateCircleActivity settings = settings(301);

        settings.findViewById(R.id.tv_input_circle_name).performClick();
        EditCircleNameActivity name = nextForResult(settings, EditCircleNameActivity.class);
        ((EditText) name.findViewById(R.id.ed_circle_name)).setText("星");
        name.findViewById(R.id.tv_title_right).performClick();
        assertEquals(str(R.string.tip_circle_input_requirement), toast());
        ((EditText) name.findViewById(R.id.ed_circle_name)).setText("星海远征老友圈");
        name.findViewById(R.id.tv_title_right).performClick();
        // Waits until the save request closes the screen before its result is passed back.
        waitFor(name::isFinishing);
        returnResult(settings, name);
        // The new name shows on the settings screen, which proves the result reached it.
        assertEquals("星海远征老友圈", text(content(settings), R.id.tv_input_circle_name));

        settings.findViewById(R.id.rl_intro).performClick();
        EditCircleIntroActivity intro = nextForResult(settings, EditCircleIntroActivity.class);
        ((EditText) intro.findViewById(R.id.ed_circle_intro)).setText("老玩家叙旧");
        intro.findViewById(R.id.tv_title_right).performClick();
        // The intro result is not handed back; the saved intro is checked only on the backend
        // record below.
        waitFor(intro::isFinishing);

        settings.findViewById(R.id.tv_set_dynamic_visible).performClick();
        DynamicVisibleSetActivity visible = nextForResult(settings, DynamicVisibleSetActivity.class);
        // Choosing visible-within-circle is stored as visible "0", as asserted below.
        visible.findViewById(R.id.tv_visible_within_circle).performClick();
        visible.findViewById(R.id.tv_title_right).performClick();
        waitFor(visible::isFinishing);

        // The new icon is uploaded straight from the settings screen; the success toast marks the
        // end of the upload.
        settings.onCropped(pictureFile("icon2.png"));
        waitFor(() -> str(R.string.tip_update_circle_icon_success).equals(toast()));

        // All four edits are checked together on circle 301's backend record.
        JSONObject circle = backend("circle/info?id=301").getJSONObject("data");
        assertEquals("星海远征老友圈", circle.getString("name"));
        assertEquals("老玩家叙旧", circle.getString("intro"));
        assertEquals("0", circle.getString("visible"));
        assertTrue(circle.getString("icon").matches("http://127.0.0.1:\\d+/files/upload/.*"));
    }

    @Test
    public void quitsOneCircleAndDissolvesAnother() throws Exception {
        login();
        // In circle 303 the default user is a plain member, so the action button reads quit.
        CreateCircleActivity settings = settings(303);
        assertEquals(str(R.string.quit_circle), text(content(settings), R.id.btn_action));
        settings.findViewById(R.id.btn_action).performClick();
        // Quitting goes through a confirmation TipDialog, and confirmTip presses its right button.
        confirmTip(settings);
        waitFor(settings::isFinishing);
        assertEquals(str(R.string.tip_success_circle_quit), toast());
        // After the quit, circle 303 has no members left on the backend.
        assertEquals(0, backend("circle_member/lists?circle_id=303").getJSONArray("data").length());
        // A freshly built home page now offers to join instead.
        assertEquals(str(R.string.join), text(content(CircleHomePageTest.home(303)), R.id.tv_title_right));

        CreateCircleActivity own = settings(301);
        // In circle 301, which the user owns, the same button reads dissolve.
        assertEquals(str(R.string.dissolve_circle), text(content(own), R.id.btn_action));
        own.findViewById(R.id.btn_action).performClick();
        confirmTip(own);
        waitFor(own::isFinishing);
        assertEquals(str(R.string.tip_success_circle_dissolved), toast());
        // Two circles remain in the backend list once 301 is dissolved.
        assertEquals(2, backend("circle/lists").getJSONArray("data").length());
    }

    @Test
    public void listsMembersKicksOneAndShowsTheQrCode() throws Exception {
        login();
        CreateCircleActivity settings = settings(301);
        settings.findViewById(R.id.ll_circle_member).performClick();
        // The member list opens in a FragmentHolderActivity holding CircleMemberFragment, and list
        // waits for at least 4 rows.
        FragmentHolderActivity members = next(FragmentHolderActivity.class);
        RecyclerView list = list(fragmentView(members, CircleMemberFragment.class), 4);
        // Row 0 is the invite entry, not a member; the member rows follow it.
        assertEquals(str(R.string.invite_circle_member), text(row(list, 0), R.id.tv_name));
        assertEquals("另一个用户", text(row(list, 2), R.id.tv_name));

        // A long press on a member row asks to remove that member, and the tip dialog confirms it.
        row(list, 2).performLongClick();
        confirmTip(members);
        // The rows drop from four to three, and the backend then lists two members of circle 301.
        waitFor(() -> rows(list) == 3);
        assertEquals(2, backend("circle_member/lists?circle_id=301").getJSONArray("data").length());

        // The invite entry opens the circle's QR code screen, whose image must already be set.
        row(list, 0).performClick();
        CircleQrCodeActivity qr = next(CircleQrCodeActivity.class);
        assertNotNull(((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable());
    }
}
