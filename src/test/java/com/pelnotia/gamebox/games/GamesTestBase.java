package com.pelnotia.gamebox.games;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotia.gamebox.GameBoxTestBase;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.ui.game.GameDetailActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * What the games tests share: following the screens the app starts, finding shown texts and rows,
 * reading toasts.
 */
public abstract class GamesTestBase extends GameBoxTestBase {

    /** The activity the app started last, created from its intent. */
    static <T extends Activity> T next(Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String toast() {
        if (ShadowToast.getLatestToast() == null) return null;
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text)).getText().toString();
    }

    static String string(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /** Lays the tree out at phone size, so lists bind their rows. */
    static View layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        return root;
    }

    static View root(Activity activity) {
        return layout(activity.getWindow().getDecorView());
    }

    /** The shown TextView whose text is exactly the given one, or null. */
    static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static boolean shows(Activity activity, String text) {
        return find(root(activity), text) != null;
    }

    /** The row of a list that shows the text. */
    static View row(RecyclerView list, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }

    /** A screen on top, from which the app starts the next one. */
    static BaseActivity host() {
        return Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    /**
     * Opens a game's detail the way the app's rows do, from a screen on top. On a device the
     * screen is laid out before the server answers; the stand-in's answers are held back until
     * then (its data lock is taken while the screen starts).
     */
    static GameDetailActivity openDetail(int gameId) {
        host();
        GameDetailActivity.start(gameId);
        Intent intent = nextIntent();
        GameDetailActivity activity;
        synchronized (backendData()) {
            activity = Robolectric.buildActivity(GameDetailActivity.class, intent).setup().get();
        }
        waitFor(() -> activity.findViewById(R.id.tv_game_name) != null
                && ((TextView) activity.findViewById(R.id.tv_game_name)).length() > 0);
        return activity;
    }

    /** The text of the tip dialog the activity shows, or null. */
    static String tipDialog(FragmentActivity activity) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TipDialog dialog = (TipDialog) activity.getSupportFragmentManager().findFragmentByTag("TipDialog");
        if (dialog == null || dialog.getView() == null) return null;
        return ((TextView) dialog.getView().findViewById(R.id.tv_content)).getText().toString();
    }

    /** The fragment of that class the activity holds (e.g. a tab of the game detail). */
    static <F extends android.support.v4.app.Fragment> F fragment(FragmentActivity activity, Class<F> cls) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == cls) return cls.cast(f);
        }
        return null;
    }

    /** Lets posted work and animations (e.g. a list's change animation) run for a while. */
    static void settle() {
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The next start of the download service the app asked for (other services are skipped). */
    static Intent nextDownloadStart() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && !com.pelnotia.gamebox.service.DownloadService.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }
}
