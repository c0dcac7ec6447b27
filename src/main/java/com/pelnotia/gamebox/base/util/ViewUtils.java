/*
 * View and screen helpers. It caches the screen size, converts dp to px, does null-safe view
 * lookups and binds values to text and image views by argument type. It also shows, hides and
 * toggles the soft keyboard and reads the status bar height. The screen fields are static caches
 * filled on first use from the application's WindowManager, and every helper reads system services
 * through the application context.
 */
package com.pelnotia.gamebox.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.base.view.VImageView;

public class ViewUtils {
    /**
     * Static cache, filled lazily by getScreenWidth while it is still 0 or less.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Calling this early fills both caches ahead of later reads.
     */
    public static void initScreenSize() {
        getScreenWidth();
        getScreenHeight();
    }

    public static int dpToPx(float dp) {
        float density = AppContext.getApplication().getResources().getDisplayMetrics().density;
        // The 0.5 rounds to the nearest pixel. For example, 10 dp at density 2.75 gives 27.5 + 0.5
        // = 28.
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenWidth() {
        if (screenWidth <= 0) {
            WindowManager wm = (WindowManager) AppContext.getApplication().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            if (wm != null) wm.getDefaultDisplay().getMetrics(outMetrics);
            // Without a WindowManager the metrics stay at 0, so the cache stays unset and the next
            // call tries again.
            screenWidth = outMetrics.widthPixels;
        }
        return screenWidth;
    }

    public static int getScreenHeight() {
        if (screenHeight <= 0) {
            WindowManager wm = (WindowManager) AppContext.getApplication().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            if (wm != null) wm.getDefaultDisplay().getMetrics(outMetrics);
            screenHeight = outMetrics.heightPixels;
        }
        return screenHeight;
    }

    /**
     * 获取View对象
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, int viewId) {
        return activity != null ? (T) activity.findViewById(viewId) : null;
    }

    /**
     * 获取View对象
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Fragment fragment, int viewId) {
        // A fragment whose view is not yet created gives a null view, and that ends in a null
        // result.
        return fragment != null ? findView(fragment.getView(), viewId) : null;
    }

    /**
     * 获取View对象
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View self, int viewId) {
        return self != null ? (T) self.findViewById(viewId) : null;
    }

    /**
     * 绑定数据
     */
    @SuppressWarnings("unused")
    public static void bindValue(View view, Object argument) {
        if (view == null) return;

        if (view instanceof TextView) {
            // A null argument clears the text.
            if (argument == null) {
                ((TextView) view).setText("");
            } else if (argument instanceof Integer) {
                // An Integer is first used as a string resource id. If the lookup fails, its
                // decimal value is shown instead.
                try {
                    ((TextView) view).setText((Integer) argument);
                } catch (Exception e) {
                    ((TextView) view).setText(String.valueOf(argument));
                    e.printStackTrace();
                }
            } else if (argument instanceof CharSequence) {
                ((TextView) view).setText((CharSequence) argument);
            } else {
                ((TextView) view).setText(argument.toString());
            }
        } else if (view instanceof VImageView) {
            ((VImageView) view).load(argument);
        } else if (view instanceof ImageView) {
            // Null clears the image, an Integer is a drawable resource id, and Bitmaps and
            // Drawables are set directly.
            if (argument == null) {
                ((ImageView) view).setImageDrawable(null);
            } else if (argument instanceof Integer) {
                ((ImageView) view).setImageResource((Integer) argument);
            } else if (argument instanceof Bitmap) {
                ((ImageView) view).setImageBitmap((Bitmap) argument);
            } else if (argument instanceof Drawable) {
                ((ImageView) view).setImageDrawable((Drawable) argument);
            } else {
                // Every other argument, such as a URL string, Uri or File, is handed to Glide.
                com.bumptech.glide.Glide.with(view.getContext()).load(argument).into((ImageView) view);
            }
        }
    }

    /**
     * 显示键盘
     */
    public static void showKeyboard(final EditText editText) {
        // Passes 0 as the showSoftInput flags.
        showKeyboardDelayed(editText, 0);
    }

    /**
     * 显示键盘
     */
    public static void showKeyboardDelayed(final EditText editText, final int numStyle) {
        if (editText == null) return;

        // The request is posted 50 ms later so focus is taken first. Despite its name, numStyle is
        // passed as the showSoftInput flags and does not change the delay.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) AppContext.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.showSoftInput(editText, numStyle);
            }
        }, 50);
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(final EditText editText) {
        InputMethodManager imm = (InputMethodManager) AppContext.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token hides the keyboard for the window holding this EditText. A null
        // EditText does nothing.
        if (imm != null && editText != null)
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 切换键盘显示状态
     */
    public static void toggleKeyboard() {
        InputMethodManager imm = (InputMethodManager) AppContext.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 1);
    }

    /**
     * Returns the system status bar height in pixels.
     */
    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // The status bar height is looked up by name among the platform's own dimension resources
        // and returned in pixels.
        return resources.getDimensionPixelSize(resourceId);
    }
}
