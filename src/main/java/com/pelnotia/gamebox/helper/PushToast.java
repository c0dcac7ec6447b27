/*
 * Shows a push message as a full-width toast at the top of the screen that can be tapped. A tap
 * opens PushActionActivity with the action target and dismisses the toast. Only one push toast is
 * shown at a time: each showToast cancels the previous one through static handles. Before showing,
 * the toast's window parameters are changed by reflection so the toast spans the width and the
 * layout does not use its default flags.
 */
package com.pelnotia.gamebox.helper;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.ActivityStack;
import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.ui.common.PushActionActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * 简单的推送弹出信息
 */
public class PushToast {
    private String title;
    private String content;
    private String actionTarget;

    /**
     * A weak reference plus the strong shownToast both point at the latest toast. The strong one
     * keeps it alive until it is cancelled.
     */
    private static WeakReference<Toast> currentToast;

    /**
     * Strong handle to the toast on screen, dropped when it is cancelled.
     */
    private static Toast shownToast;

    private PushToast(String title, String content, String actionTarget) {
        this.title = title;
        this.content = content;
        this.actionTarget = actionTarget;
    }

    /**
     * Both handles are cleared, so a later call does nothing until a new toast is shown.
     */
    private static void dismissCurrent() {
        if (currentToast != null && currentToast.get() != null) {
            currentToast.get().cancel();
            currentToast.clear();
            currentToast = null;
        }
        if (shownToast != null) {
            shownToast.cancel();
            shownToast = null;
        }
    }

    /**
     * 反射读取私有属性
     *
     * @param object    目标对象
     * @param fieldName 属性名
     */
    private Object readField(Object object, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        // Only fields declared on the object's exact class are found. A field on a superclass
        // throws NoSuchFieldException.
        Field field = object.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(object);
    }

    /**
     * 修正mParams的flags和宽高
     */
    private void fixToastLayout(Toast toast) {
        // Any reflection failure is printed, and the toast is then shown with its default layout.
        try {
            Object mTN = readField(toast, "mTN");
            if (mTN != null) {
                Object mParams = readField(mTN, "mParams");
                if (mParams instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) mParams;
                    // Assignment replaces every existing flag rather than adding to them, leaving
                    // only keep-screen-on and not-touch-modal.
                    layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showOnUiThread() {
        if (CommonUtils.isMainThread()) {
            showToast();
        } else {
            ActivityStack.getInstance().runOnTopActivity(new Runnable() {
                @Override
                public void run() {
                    showToast();
                }
            });
        }
    }

    public static void show(String title, String content, String actionTarget) {
        new PushToast(title, content, actionTarget).showOnUiThread();
    }

    @SuppressLint("RtlHardcoded")
    private void showToast() {
        dismissCurrent();

        // The text given here is never shown, because setView below replaces the default view.
        Toast toast = Toast.makeText(AppContext.getApplication(), "123", Toast.LENGTH_LONG);
        View content = LayoutInflater.from(AppContext.getApplication()).inflate(R.layout.toast_push_tip, null);
        TextView view;
        view = content.findViewById(R.id.tv_title);
        view.setText(title);
        view = content.findViewById(R.id.tv_content);
        view.setText(PushToast.this.content);
        // The tap both starts the action and cancels this toast through the static handles.
        content.findViewById(R.id.box_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushActionActivity.startWithData(actionTarget);
                dismissCurrent();
            }
        });
        // This runs before show(), so the changed parameters are in place when the window is
        // added.
        fixToastLayout(toast);
        toast.setView(content);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
        currentToast = new WeakReference<>(toast);
        shownToast = toast;
    }
}
