/*
 * Base dialog fragment that shows untitled dialogs in DialogStyle, stretched to full width minus
 * 26dp of side padding and as tall as their content. The back key goes first to onBackPressed,
 * which subclasses override, and only then dismisses the dialog. show makes an already added
 * fragment visible again instead of adding it twice, and it logs exceptions instead of throwing.
 * showSelf picks the top activity from ActivityStack.
 */
package com.pelnotia.gamebox.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ViewUtils;

public class BaseDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getDialog() is null when the fragment is not shown as a dialog, and the window setup is
        // skipped in that case.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnKeyListener(this);
            setWindowLayout(dialog.getWindow());
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
			// An already added fragment would fail in super.show, so it is only made visible
			// again.
			if(isAdded()) {
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.show(this);
				transaction.commit();
			} else {
				super.show(manager, tag);
			}
        } catch (Exception e) {
            // Failures such as committing after the host has saved its state are printed and
            // ignored, so the dialog may not appear.
            e.printStackTrace();
        }
    }

    protected void setViewValue(int resId, Object value) {
        ViewUtils.bindValue(findView(resId), value);
    }

    public <T extends View> T findView(int id) {
        // getView() is null before onCreateView and after the view is destroyed.
        return ViewUtils.findView(getView(), id);
    }

    public <T extends View> T findViewAndClick(int id, View.OnClickListener listener) {
        View view = ViewUtils.findView(getView(), id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return (T) view;
    }

    public void setWindowLayout(Window window) {
        if (window != null) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Padding on the decor view leaves a 26dp gap on each side of the full-width window.
            int padding = ViewUtils.dpToPx(26.0F);
            window.getDecorView().setPadding(padding, 0, padding, 0);
            window.setAttributes(windowParams);
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN is handled, so one back press acts once. The subclass decides first.
        // Otherwise dismiss() is called, and the key is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (onBackPressed()) {
                return true;
            }
            dismiss();
            return true;
        }
        return false;
    }

    public void showSelf() {
        // The tag is the subclass simple name, and nothing is shown when the top activity is not
        // alive.
        FragmentActivity activity = ActivityStack.getInstance().getTopActivity();
        if (CommonUtils.isActivityAlive(activity)) {
            showIn(activity, getClass().getSimpleName());
        }
    }

    public void showIn(FragmentActivity activity, String tag) {
        if (activity != null) {
            show(activity.getSupportFragmentManager(), tag);
        }
    }

    /**
     * Return true to keep the dialog open when back is pressed.
     */
    public boolean onBackPressed() {
        return false;
    }
}
