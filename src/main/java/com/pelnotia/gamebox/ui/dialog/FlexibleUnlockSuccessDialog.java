/*
 * Shows a non-cancelable success dialog after a flexible unlock, using the unlocked coin count
 * from an UnLockSuccessInfo passed in the arguments. setupViews fills the title and second tip,
 * hides the first tip and the mineral-power image, and wires three buttons. Only the close button
 * dismisses; the other two open the info's URL in WebViewActivity or share the info's share data
 * through ShareFragment.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.bean.ShareInfo;
import com.pelnotia.gamebox.bean.UnLockSuccessInfo;
import com.pelnotia.gamebox.ui.common.ShareFragment;
import com.pelnotia.gamebox.ui.common.WebViewActivity;

public class FlexibleUnlockSuccessDialog extends BaseDialogFragment implements View.OnClickListener {
    private UnLockSuccessInfo info;

    public static FlexibleUnlockSuccessDialog newInstance(UnLockSuccessInfo info) {
        Bundle args = new Bundle();
        args.putParcelable("unLockSuccessInfo", info);
        FlexibleUnlockSuccessDialog dlg = new FlexibleUnlockSuccessDialog();
        dlg.setArguments(args);
        return dlg;
    }

    private void setupViews() {
        setViewValue(R.id.tv_title, R.string.unlock_success);
        // Without info only the title is set and the buttons wired; the tip and image views keep
        // their layout defaults.
        if (info != null) {
            findView(R.id.tv_tip1).setVisibility(View.GONE);
            setViewValue(R.id.tv_tip2, Html.fromHtml(getString(R.string.flexible_unlock_coin_x, info.unlock_coin)));
            TextView coinText = findView(R.id.tv_img_coin);
            // The coin string follows the count with no space, e.g. 500 gives "+ 500" directly
            // followed by the coin text.
            coinText.setText("+ " + info.unlock_coin + getString(R.string.coin));

            findView(R.id.tv_img_m_power).setVisibility(View.GONE);
        }
        findViewAndClick(R.id.iv_close, this);
        findViewAndClick(R.id.btn_get_coin, this);
        findViewAndClick(R.id.btn_show_off, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_reward_get_success, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setCancelable(false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            info = bundle.getParcelable("unLockSuccessInfo");
        }
        setupViews();
    }

    @Override
    public void setWindowLayout(Window window) {
        if (window != null) {
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Full width, with height following the content.
            attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attr);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.btn_get_coin:
                // Neither action button dismisses, and both do nothing without info.
                if (info != null) {
                    WebViewActivity.launch(null, info.url, true, true);
                }
                break;
            case R.id.btn_show_off:
                if (info != null && info.share != null) {
                    // The share type is forced to a web page on the info's own ShareInfo before
                    // the share sheet is built from it.
                    info.share.shareType = Platform.SHARE_WEBPAGE;
                    ShareFragment.Builder sharer = new ShareFragment.Builder();
                    sharer.setShareInfo(info.share);
                    sharer.show();
                }
                break;
        }
    }
}
