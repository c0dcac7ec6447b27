package com.pelnotia.gamebox.coin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotia.gamebox.GameBoxTestBase;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.ui.pay.SetPayPasswordActivity;
import com.pelnotia.gamebox.ui.user.LoginActivity;
import com.pelnotia.gamebox.user.UserManager;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * What the coin area's tests share: following the screens the app starts, reading toasts, and
 * setting a pay password through the app's own screen.
 */
public abstract class CoinTestBase extends GameBoxTestBase {
    static final String PAY_PASSWORD = "135790";

    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    /** The activity the app started last, created from its intent. */
    static <T extends Activity> T next(Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return keep(Robolectric.buildActivity(cls, intent).setup());
    }

    static <T extends Activity> T start(Class<T> cls) {
        return keep(Robolectric.buildActivity(cls).setup());
    }

    @Before
    public void forgetScreens() {
        controllers.clear();
    }

    private static <T extends Activity> T keep(ActivityController<T> controller) {
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** The screen made again as on a rotation: its state saved, then restored into a new one. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T recreated(T activity) {
        return (T) keep(controllers.remove(activity).recreate());
    }

    /** Waits until the screen finishes itself, then destroys it as Android does. */
    static void finished(Activity activity) {
        waitFor(activity::isFinishing);
        controllers.remove(activity).pause().stop().destroy();
    }

    /** The dialog fragment of that class once it is shown with its views. */
    static <F extends Fragment> F shown(FragmentActivity activity, Class<F> cls) {
        waitFor(() -> dialog(activity, cls) != null && dialog(activity, cls).getView() != null);
        return dialog(activity, cls);
    }

    static String toast() {
        if (ShadowToast.getLatestToast() == null) return null;
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text)).getText().toString();
    }

    static void waitToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Lets animations and delayed posts run. */
    static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static <F extends Fragment> F dialog(FragmentActivity activity, Class<F> cls) {
        return cls.cast(activity.getSupportFragmentManager().findFragmentByTag(cls.getSimpleName()));
    }

    static RecyclerView list(View root) {
        RecyclerView rv = root.findViewById(R.id.recycler_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    /** The number of data rows of a list (BaseRecyclerAdapter), footer and header left out. */
    static int rows(RecyclerView list) {
        return ((BaseRecyclerAdapter<?>) list.getAdapter()).getDataCount();
    }

    /** Sets the pay password on the app's set-pay-password screen (entered twice). */
    static void setPayPassword() {
        SetPayPasswordActivity activity = start(SetPayPasswordActivity.class);
        TextView edit = activity.findViewById(R.id.edt_pay_password);
        edit.setText(PAY_PASSWORD);
        edit.setText(PAY_PASSWORD);
        waitFor(() -> UserManager.getUser().paypass_set == 1);
    }
}
