/*
 * Full-screen, non-cancelable dialog fragment that shows one message and closes when its button is
 * tapped. newInstance stores the message in the arguments bundle. onViewCreated reads it back
 * before initView puts it into the text view, and setWindowLayout sizes the window to the screen.
 * AigcWorksWaitDialog uses it to show the server message when the works detail request fails.
 */
package com.pelnotia.gamebox.ui.aigc.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.base.util.ViewUtils;

public class AigcWorksNoticeDialog extends BaseDialogFragment implements View.OnClickListener {
    private TextView progressText;
    private String message;

    public static AigcWorksNoticeDialog newInstance(String message) {
        Bundle args = new Bundle();
        args.putString("message", message);
        AigcWorksNoticeDialog fragment = new AigcWorksNoticeDialog();
        fragment.setArguments(args);
        return fragment;
    }

    private void initView() {
        progressText = findView(R.id.tv_progress);
        // message must already be set at this point; onViewCreated reads it from the arguments
        // just before calling initView.
        progressText.setText(message);
        findView(R.id.btn_comment).setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_aigc_works_notice, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle_fullscreen);
        // With cancel turned off, back presses and outside taps do not close it, so the dismiss in
        // onClick is the only close path in this class.
        setCancelable(false);
        Bundle args = getArguments();
        if (args != null) {
            message = args.getString("message");
        }

        initView();
    }

    @Override
    public void setWindowLayout(Window window) {
        if (window != null) {
            int screenWidth = ViewUtils.getScreenWidth();
            int screenHeight = ViewUtils.getScreenHeight();
            WindowManager.LayoutParams params = window.getAttributes();
            // The width and height come from ViewUtils screen sizes rather than MATCH_PARENT.
            params.width = screenWidth;
            params.height = screenHeight;
            window.setAttributes(params);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_comment) {
            dismiss();
        }
    }
}
