/*
 * A dialog that cannot be cancelled and reports a successful sign-in from the SignInSuccessInfo
 * passed in its arguments. initViews fills in the streak count, a tip about the next reward, and
 * today's coin and mineral rewards, then wires three buttons. One button opens the info's url in
 * WebViewActivity, one shares the info's share data as a web page through ShareFragment, and close
 * dismisses the dialog and then notifies OnCloseListener. SignInRecordDialog uses that callback to
 * close itself.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.bean.SignInSuccessInfo;
import com.pelnotia.gamebox.ui.common.ShareFragment;
import com.pelnotia.gamebox.ui.common.WebViewActivity;

import java.text.NumberFormat;

/**
 * 签到领奖成功提示对话框
 */

public class SignInSuccessDialog extends BaseDialogFragment implements View.OnClickListener {
    private SignInSuccessInfo successInfo;
    /**
     * Set by the opener before showing. It is a plain field, not an argument.
     */
    private OnCloseListener closeListener;

    public static SignInSuccessDialog newInstance(SignInSuccessInfo info) {
        Bundle args = new Bundle();
        args.putParcelable("signInSuccessInfo", info);
        SignInSuccessDialog fragment = new SignInSuccessDialog();
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews() {
        setViewValue(R.id.tv_title, R.string.sign_in_success);
        // If the info is missing, only the title and button listeners are set up, and the other
        // texts keep their layout defaults.
        if (successInfo != null) {
            setViewValue(R.id.tv_tip1, Html.fromHtml(getString(R.string.durative_sign_in_count_2, successInfo.sign_days_count)));
            // The raw amount is formatted for display in the current locale; for example, "20.0"
            // becomes "20".
            String nextCoin = NumberFormat.getInstance().format(Float.parseFloat(successInfo.can_reward_coin));

            setViewValue(R.id.tv_tip2, Html.fromHtml(
                    getString(R.string.tomorrow_tip_sign_in_success, successInfo.next_reward_mineral, successInfo.can_reward_day, nextCoin)));

            String nowCoin = NumberFormat.getInstance().format(Float.parseFloat(successInfo.now_reward_coin));
            TextView coin = findView(R.id.tv_img_coin);
            // The test is done on the formatted value, so "0.00" formats to "0" and the coin line
            // is removed.
            if (nowCoin.equalsIgnoreCase("0")) {
                coin.setVisibility(View.GONE);
            } else {
                coin.setVisibility(View.VISIBLE);
                coin.setText("+ " + nowCoin + getString(R.string.coin));
            }
            // The mineral reward is shown exactly as received, without number formatting.
            setViewValue(R.id.tv_img_m_power, "+ " + successInfo.now_reward_mineral + getString(R.string.mineral_power));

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
            successInfo = bundle.getParcelable("signInSuccessInfo");
        }
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_coin:
                if (successInfo != null) {
                    WebViewActivity.launch(null, successInfo.url, true, true);
                }
                break;

            case R.id.btn_show_off:
                if (successInfo != null && successInfo.share != null) {
                    // The share type is set on the info's own share object before it is handed to
                    // the builder.
                    successInfo.share.shareType = Platform.SHARE_WEBPAGE;
                    ShareFragment.Builder builder = new ShareFragment.Builder();
                    builder.setShareInfo(successInfo.share);
                    builder.show();
                }
                break;

            case R.id.iv_close:
                // The dialog is dismissed before the listener runs, so a listener that closes its
                // own dialog (as SignInRecordDialog does) tears both down.
                dismiss();
                if (closeListener != null) closeListener.onClosed();
                break;
        }
    }

    public void setCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public interface OnCloseListener {
        void onClosed();
    }
}
