package com.pelnotia.gamebox.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotia.gamebox.GameBoxTestBase;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.ui.user.LoginActivity;
import com.pelnotia.gamebox.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the account tests: logins go through the login screen, and the screens a test opens
 * are destroyed after it (so none of them keeps getting events).
 */
public abstract class AccountTestBase extends GameBoxTestBase {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void noScreenAskedFor() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            // one screen failing to close must not leave the others registered
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    protected <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Leaves the screen and comes back to it (pause, resume). */
    protected void returnTo(Activity activity) {
        for (ActivityController<?> controller : opened) {
            if (controller.get() == activity) {
                controller.pause().resume();
            }
        }
    }

    /** WeChat grants an authorization: its answer, with the code, reaches WXEntryActivity. */
    protected static void wechatAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        wechatAnswers(resp, WXEntryActivity.class);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the latest toast (ToastUtils shows it in tv_text, plain toasts as their text). */
    protected static String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        View view = ShadowToast.getLatestToast().getView();
        TextView tv = view == null ? null : view.findViewById(R.id.tv_text);
        return tv != null ? tv.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    protected static String string(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /** Starts the activity the app asked for last, as Android would, and checks its class. */
    protected <T extends Activity> T startNext(Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent last = intent;
        while (intent != null) {
            last = intent;
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (last == null || !cls.getName().equals(last.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + last);
        }
        return open(cls, last);
    }

    /** Waits for the app to ask for an activity (after a server answer), then starts it. */
    protected <T extends Activity> T waitForNext(Class<T> cls) {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return startNext(cls);
    }

    /** The tip dialog shown over an activity, or null. */
    protected static TipDialog tipDialog(FragmentActivity activity) {
        return (TipDialog) activity.getSupportFragmentManager().findFragmentByTag("TipDialog");
    }
}
