package com.pelnotia.gamebox.aigc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.URL;
import java.util.Scanner;

import com.pelnotia.gamebox.GameBoxTestBase;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.ui.aigc.view.OperateView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Helpers of the AI-art community tests: find shown texts, follow started activities, read toasts.
 */
public abstract class AigcTestBase extends GameBoxTestBase {

    /** The first shown TextView under root whose text contains text, or null. */
    static TextView text(View root, String text) {
        if (root == null || !root.isShown()) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown view of the type under root, or null. */
    static <T extends View> T view(View root, Class<T> type) {
        if (root == null || !root.isShown()) {
            return null;
        }
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = view(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown TextView under root whose text is exactly s, or null. */
    static TextView exact(View root, String s) {
        TextView found = text(root, s);
        if (found == null || found.getText().toString().equals(s)) {
            return found;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView child = exact(((ViewGroup) root).getChildAt(i), s);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    static void waitText(View root, String s) {
        waitFor(() -> text(root, s) != null);
    }

    /** Clicks the shown text (or its nearest clickable parent). */
    static void click(View root, String s) {
        waitText(root, s);
        View v = text(root, s);
        while (!v.hasOnClickListeners() && !v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        waitFor(() -> true);
    }

    static void clickExact(View root, String s) {
        waitFor(() -> exact(root, s) != null);
        View v = exact(root, s);
        while (!v.hasOnClickListeners() && !v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        waitFor(() -> true);
    }

    /** Taps the "more" button of an article detail (shown to its author or a circle admin). */
    static void clickOperate(Activity detail) {
        waitFor(() -> view(root(detail), OperateView.class) != null);
        view(root(detail), OperateView.class).performClick();
        waitFor(() -> true);
    }

    /** "data" of the stand-in's answer to a GET of pathAndQuery (what it stored). */
    static JSONObject backend(String pathAndQuery) throws Exception {
        try (Scanner in = new Scanner(new URL(System.getProperty("gamebox.backend") + pathAndQuery).openStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next()).getJSONObject("data");
        }
    }

    /** The window of the dialog shown last (waits for a dialog fragment to show). */
    static View dialogRoot() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.getWindow().getDecorView();
    }

    /** The text of the latest toast, plain or the app's custom one. */
    static String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        String plain = ShadowToast.getTextOfLatestToast();
        if (plain != null && !plain.isEmpty()) {
            return plain;
        }
        View view = ShadowToast.getLatestToast().getView();
        return view == null ? null : ((TextView) view.findViewById(R.id.tv_text)).getText().toString();
    }

    static void waitToast(String s) {
        waitFor(() -> toast() != null && toast().contains(s));
    }

    /** Starts the activity that from started last, as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("not started: " + type.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
