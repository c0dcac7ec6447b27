/*
 * Bottom confirmation dialog with unfollow and cancel buttons that hands the choice to an
 * UnfollowListener supplied by the caller. Each button first calls its listener method, if a
 * listener is set, then dismisses; without a listener the buttons only close the dialog. No
 * request is sent here, so the unfollow work belongs to the listener.
 */
package com.pelnotia.gamebox.ui.aigc.dialog;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelnotia.gamebox.R;

public class UnfollowDialog extends AppCompatDialog implements View.OnClickListener {
    private TextView unfollowButton;
    private TextView cancelButton;
    private UnfollowListener listener;

    public UnfollowDialog(Context context) {
        super(context);
        initView();
        setupWindow();
    }

    private void initView() {
        setContentView(R.layout.dialog_aigc_unfollow);
        unfollowButton = findViewById(R.id.tv_article_un_follow);
        cancelButton = findViewById(R.id.tv_article_cancel);
        unfollowButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void setupWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowParams);
        window.getDecorView().setBackgroundColor(Color.WHITE);
    }

    /**
     * dismiss and show only delegate to the superclass.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }


    public void setListener(UnfollowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_article_un_follow:
                if (listener != null) {
                    listener.onUnfollow();
                }
                dismiss();
                break;

            case R.id.tv_article_cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
                break;
        }
    }

    @Override
    public void show() {
        super.show();
    }


    /**
     * Exactly one of these methods runs per button tap, before the dialog closes. Closing the
     * dialog without a button, such as with back, calls neither.
     */
    public interface UnfollowListener {
        void onUnfollow();

        void onCancel();
    }
}
