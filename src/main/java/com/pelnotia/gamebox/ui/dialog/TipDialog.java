/*
 * A generic tip dialog with a title, scrollable content and left and right buttons, configured
 * through Builder. build stores texts, gravity and the cancel and auto-dismiss flags in the
 * argument Bundle, while click listeners, the interceptor and the key listener are set as plain
 * fields. onViewCreated reads the Bundle, lets an interceptor take over the view setup if one is
 * present, and hides the left button when its text is empty. Clicks run the side's listener and
 * then dismiss if that side auto-dismisses. onKey lets a custom key listener win, and otherwise
 * swallows Back when the dialog is not cancellable.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ResourceUtils;

/**
 * 提示对话框
 */

public class TipDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * The two auto-dismiss flags come from the arguments and are checked after the click listener
     * runs.
     */
    private boolean autoDismissLeft;
    private boolean autoDismissRight;
    private View.OnClickListener leftListener;
    private View.OnClickListener rightListener;
    private OnInterceptListener interceptor;
    private DialogInterface.OnKeyListener keyListener;
    /**
     * Kept as a field because onKey needs it again to block the Back key.
     */
    private boolean cancelable;

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_tip, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments there is nothing to show, so the dialog closes at once.
        if (bundle == null) {
            dismiss();
            return;
        }

        autoDismissLeft = bundle.getBoolean("autoDismissL");
        autoDismissRight = bundle.getBoolean("autoDismissR");
        cancelable = bundle.getBoolean("cancelable");
        setCancelable(cancelable);

        TextView title = findView(R.id.tv_title);
        TextView tip = findView(R.id.tv_content);
        // Lets long content scroll inside the TextView.
        tip.setMovementMethod(ScrollingMovementMethod.getInstance());
        Button btnCancel = findView(R.id.btn_left);
        Button btnConfirm = findView(R.id.btn_right);
        View divider = findView(R.id.devider_line);

        if (interceptor != null) {
            // When the interceptor returns true, all of the default setup below is skipped,
            // including the button click listeners, so the interceptor must fill in and wire the
            // views itself.
            if (interceptor.intercept(title, tip, btnCancel, btnConfirm, divider)) return;
        }
        String titleStr = bundle.getString("title");
        // The title is made visible only when non-empty. Otherwise it keeps whatever visibility
        // the layout gives it.
        if (CommonUtils.isNotEmpty(titleStr)) {
            title.setVisibility(View.VISIBLE);
            title.setText(titleStr);
        }
        tip.setText(bundle.getCharSequence("content"));
        // The gravity comes from the Builder, where it defaults to Gravity.CENTER;
        // SignInRecordDialog passes START.
        tip.setGravity(bundle.getInt("contentGravity"));

        btnConfirm.setText(bundle.getString("rightBtnTxt"));
        btnConfirm.setOnClickListener(this);
        String leftTxt = bundle.getString("leftBtnTxt");
        // An empty or missing left text (for example setLeftText("")) hides the left button and
        // divider and gives the right button a different background drawable.
        if (CommonUtils.isEmpty(leftTxt)) {
            btnCancel.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            btnConfirm.setBackgroundResource(R.drawable.white_blrr12_selector);
        } else {
            btnCancel.setText(leftTxt);
            btnCancel.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                // The listener runs before the dismiss. A side turned off with setAutoDismiss
                // stays open after the click.
                if (leftListener != null) leftListener.onClick(v);
                if (autoDismissLeft) dismissAllowingStateLoss();
                break;

            case R.id.btn_right:
                if (rightListener != null) rightListener.onClick(v);
                if (autoDismissRight) dismissAllowingStateLoss();
                break;
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // A custom key listener decides every key event, Back included, even when the dialog is
        // not cancellable.
        if (keyListener != null) return keyListener.onKey(dialog, keyCode, event);
        // Consuming Back here keeps a non-cancellable dialog open.
        if (keyCode == KeyEvent.KEYCODE_BACK && !cancelable) return true;
        return super.onKey(dialog, keyCode, event);
    }

    public void setClickListeners(View.OnClickListener leftListener, View.OnClickListener rightListener) {
        this.leftListener = leftListener;
        this.rightListener = rightListener;
    }

    public void setInterceptor(OnInterceptListener interceptor) {
        this.interceptor = interceptor;
    }

    public void setKeyListener(DialogInterface.OnKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    /**
     * Collects the configuration and produces a TipDialog. Only the values placed in the Bundle
     * travel with the fragment's arguments; the listeners are set on the instance directly.
     */
    public static class Builder {
        private String title;
        private CharSequence content;
        private String leftText;
        private String rightText;
        private View.OnClickListener leftListener;
        private View.OnClickListener rightListener;
        private OnInterceptListener interceptor;
        private DialogInterface.OnKeyListener keyListener;
        private int gravity;
        private boolean cancelable;
        private boolean autoDismissLeft;
        private boolean autoDismissRight;

        /**
         * Defaults: centered content, "cancel" and "confirm" resource texts, not cancellable, and
         * both buttons auto-dismiss.
         */
        public Builder() {
            gravity = Gravity.CENTER;
            leftText = ResourceUtils.getString(R.string.cancel);
            rightText = ResourceUtils.getString(R.string.confirm);
            cancelable = false;
            autoDismissLeft = true;
            autoDismissRight = true;
        }

        public Builder setAutoDismiss(boolean left, boolean right) {
            autoDismissLeft = left;
            autoDismissRight = right;
            return this;
        }

        public TipDialog build() {
            TipDialog dlg = new TipDialog();
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putCharSequence("content", content);
            bundle.putString("leftBtnTxt", leftText);
            bundle.putString("rightBtnTxt", rightText);
            bundle.putBoolean("cancelable", cancelable);
            bundle.putBoolean("autoDismissL", autoDismissLeft);
            bundle.putBoolean("autoDismissR", autoDismissRight);
            bundle.putInt("contentGravity", gravity);
            dlg.setArguments(bundle);
            dlg.setKeyListener(keyListener);
            dlg.setClickListeners(leftListener, rightListener);
            dlg.setInterceptor(interceptor);
            return dlg;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setContentRes(int content) {
            this.content = ResourceUtils.getString(content);
            return this;
        }

        public Builder setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setLeftRes(int res) {
            this.leftText = ResourceUtils.getString(res);
            return this;
        }

        public Builder setLeftText(String text) {
            this.leftText = text;
            return this;
        }

        public Builder setLeftListener(View.OnClickListener listener) {
            this.leftListener = listener;
            return this;
        }

        public Builder setRightRes(int res) {
            this.rightText = ResourceUtils.getString(res);
            return this;
        }

        public Builder setRightText(String text) {
            this.rightText = text;
            return this;
        }

        public Builder setRightListener(View.OnClickListener listener) {
            this.rightListener = listener;
            return this;
        }

        public void show() {
            // Builds a new dialog on every call, so calling show twice displays two dialogs.
            build().showSelf();
        }

        public Builder setTitleRes(int res) {
            this.title = ResourceUtils.getString(res);
            return this;
        }
    }

    /**
     * Returning true tells onViewCreated that the views have been fully set up and the default
     * binding must be skipped.
     */
    public interface OnInterceptListener {
        boolean intercept(TextView title, TextView tip, Button btnCancel, Button btnConfirm, View divider);
    }
}
