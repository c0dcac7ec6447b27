/*
 * Starts the app from SplashActivity, agrees to the privacy dialog and grants every permission it
 * asks for. It then skips the guide and waits on the main screen, printing the visible texts of
 * each screen. follow turns each activity's start request into a built activity and notes the
 * start time that the final wait uses.
 */
package com.pelnotia.gamebox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotia.gamebox.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): the app starts under Robolectric as Android starts it (GameBoxApp
 * from the manifest, then the launcher activity) against the backend stand-in, goes through the
 * first-start screens to MainActivity, and prints what each screen shows.
 */
public class StartApp extends GameBoxTestBase {

    @Test
    public void start() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The privacy dialog is the last dialog shown during the splash's setup.
        Dialog privacy = ShadowDialog.getLatestDialog();
        print("Privacy dialog", privacy.getWindow().getDecorView());
        privacy.findViewById(R.id.tv_agree).performClick();

        waitFor(() -> shadowOf(splash).getLastRequestedPermission() != null);
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // An all-zero result array means every permission is PERMISSION_GRANTED, delivered by hand
        // after the grant.
        splash.onRequestPermissionsResult(0, asked, new int[asked.length]);

        Activity guide = follow(splash);
        print("Guide", guide.getWindow().getDecorView());
        guide.findViewById(R.id.btn_ignore).performClick();

        Activity main = follow(guide);
        // The main screen gets at least 3 seconds of real time after follow started it, and it
        // must not have finished itself.
        waitFor(() -> !main.isFinishing() && System.currentTimeMillis() > startedAt + 3000);
        print(main.getClass().getSimpleName(), main.getWindow().getDecorView());
    }

    /**
     * Set by follow, read by the last wait in start.
     */
    private long startedAt;

    /** Starts the activity the given one asked Android to start. */
    private Activity follow(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // Takes the start request off the queue so the next follow sees only newer ones.
        Intent intent = shadowOf(from).getNextStartedActivity();
        startedAt = System.currentTimeMillis();
        try {
            // Builds the named class with the same intent so its extras arrive; an unknown class
            // fails the test.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void print(String screen, View root) {
        System.out.println("== " + screen + " ==");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A hidden view hides its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Prints only non-empty texts that have some area on screen.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth first, in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
