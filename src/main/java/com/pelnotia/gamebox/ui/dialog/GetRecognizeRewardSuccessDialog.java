/*
 * Shows a non-cancelable dialog for a recognition reward, built from a parcelable
 * RecognizeSuccessInfo passed in the fragment arguments. newInstance stores the info,
 * onViewCreated reads it back, and bindRewardViews fills the coin and mineral lines and wires
 * three buttons to onClick. The close icon dismisses the dialog. The coin button opens the info's
 * url in a web view. The show-off button opens a share sheet for the info's share data as a
 * webpage.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.bean.RecognizeSuccessInfo;
import com.pelnotia.gamebox.bean.ShareInfo;
import com.pelnotia.gamebox.ui.common.ShareFragment;
import com.pelnotia.gamebox.ui.common.WebViewActivity;

import java.text.NumberFormat;

public class GetRecognizeRewardSuccessDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Read from the arguments in onViewCreated. It stays null without arguments; then the reward
     * lines keep their layout defaults and the coin and share buttons do nothing.
     */
    private RecognizeSuccessInfo info;

    public static GetRecognizeRewardSuccessDialog newInstance(RecognizeSuccessInfo info) {

        Bundle args = new Bundle();
        // The key must match the one onViewCreated reads, or info stays null.
        args.putParcelable("recognizeSuccessInfo", info);
        GetRecognizeRewardSuccessDialog fragment = new GetRecognizeRewardSuccessDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_reward_get_success, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setCancelable(false);

        Bundle args = getArguments();
        if (args != null) {
            info = args.getParcelable("recognizeSuccessInfo");
        }

        bindRewardViews();
    }

    private void bindRewardViews() {
        setViewValue(R.id.tv_title, R.string.get_recognize_reward_success);
        findView(R.id.tv_tip1).setVisibility(View.GONE);
        findView(R.id.tv_tip2).setVisibility(View.GONE);

        if (info != null) {
            // Parses beans as a float, then formats it with the default-locale NumberFormat. For
            // example, "1234.5" becomes "1,234.5" in an English locale. A non-numeric or null
            // beans throws here.
            String xdbNum = NumberFormat.getInstance().format(Float.parseFloat(info.beans));
            TextView tvImgCoin = findView(R.id.tv_img_coin);
            // Compares the formatted text, so an amount such as "0.00" formats to "0" and hides
            // the coin line.
            if (xdbNum.equalsIgnoreCase("0")) {
                tvImgCoin.setVisibility(View.GONE);
            } else {
                tvImgCoin.setVisibility(View.VISIBLE);
                tvImgCoin.setText("+ " + xdbNum + getString(R.string.coin));
            }

            // The mineral value is shown as is, with no number formatting, unlike the coin amount.
            setViewValue(R.id.tv_img_m_power, "+ " + info.mineral + getString(R.string.mineral_power));
        }

        findViewAndClick(R.id.iv_close, this);
        findViewAndClick(R.id.btn_get_coin, this);
        findViewAndClick(R.id.btn_show_off, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismissAllowingStateLoss();
                break;
            case R.id.btn_get_coin:
                if (info != null) {
                    WebViewActivity.launch(null, info.url, true, true);
                }
                break;
            case R.id.btn_show_off:
                if (info != null && info.share != null) {
                    // Sets the type on the shared ShareInfo object itself before it goes to the
                    // builder.
                    info.share.shareType = Platform.SHARE_WEBPAGE;
                    ShareFragment.Builder builder = new ShareFragment.Builder();
                    builder.setShareInfo(info.share);
                    builder.show();
                }
                break;
        }
    }
}
