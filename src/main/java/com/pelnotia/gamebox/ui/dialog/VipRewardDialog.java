/*
 * Shows a reward result dialog whose title, button labels and reward display come from fragment
 * arguments written by the nested Builder. Builder collects the values, turning label resources
 * into text through its Context when they are set. build packs everything into a Bundle under
 * fixed keys, and bindViews reads the same keys once the view exists. The reward area shows either
 * a single loaded icon or coin and mineral power lines. The right button opens a webpage share of
 * the passed ShareInfo unless a click listener replaces that.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.Logger;
import com.pelnotia.gamebox.base.util.ResourceUtils;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.ShareInfo;
import com.pelnotia.gamebox.ui.common.ShareFragment;

public class VipRewardDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Kept from the arguments for the right button's share action; null when no share info was
     * given.
     */
    private ShareInfo mShareInfo;
    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_reward_get_success, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setCancelable(false);
        bindViews();
    }

    private void bindViews() {
        Bundle bundle = getArguments();
        if (bundle == null) return;
        String title = bundle.getString("title");
        String left = bundle.getString("left");
        // Bundle.getString with a default also returns the default when the stored value is null,
        // so a Builder without setRight still gets the show_off label.
        String right = bundle.getString("right", ResourceUtils.getString(R.string.show_off) );

        boolean isShowOnlyIcon = bundle.getBoolean("isShowOnlyIcon");
        boolean isShowCoin = bundle.getBoolean("isShowCoin");
        boolean isShowMineralPower = bundle.getBoolean("isShowMineralPower");

        String iconUrl = bundle.getString("iconUrl");
        String coin = bundle.getString("coin");
        String mineralPower = bundle.getString("mineralPower");

        mShareInfo = bundle.getParcelable("shareInfo");

        setViewValue(R.id.tv_title, title);
        TextView tvLeft = (TextView) findViewAndClick(R.id.btn_get_coin, this);
        TextView tvRight = (TextView) findViewAndClick(R.id.btn_show_off, this);
        tvLeft.setText(left);
        tvRight.setText(right);
        findViewAndClick(R.id.iv_close, this);

        // Both tips are hidden whichever reward mode follows.
        findView(R.id.tv_tip1).setVisibility(View.GONE);
        findView(R.id.tv_tip2).setVisibility(View.GONE);


        // Icon mode needs a non-empty URL. It hides both reward lines and returns early, so the
        // coin and mineral power flags are ignored. With an empty URL the flags decide instead.
        if (isShowOnlyIcon && CommonUtils.isNotEmpty(iconUrl)) {
            findView(R.id.tv_img_coin).setVisibility(View.GONE);
            findView(R.id.tv_img_m_power).setVisibility(View.GONE);

            VImageView imgIcon = (VImageView)findView(R.id.img_icon);
            imgIcon.setVisibility(View.VISIBLE);
            imgIcon.load(iconUrl);

            return;
        }

        TextView tvCoin = (TextView)findView(R.id.tv_img_coin);
        if (isShowCoin) {
            tvCoin.setVisibility(View.VISIBLE);
            // The label is rewritten only for a non-empty value; for coin "50" it reads "+ 50"
            // followed by the coin string. With an empty value the layout's text stays.
            if (CommonUtils.isNotEmpty(coin)) tvCoin.setText("+ "+ coin + getString(R.string.coin));
        } else {
            tvCoin.setVisibility(View.GONE);
        }

        TextView tvMineralPower = (TextView)findView(R.id.tv_img_m_power);
        if (isShowMineralPower) {
            tvMineralPower.setVisibility(View.VISIBLE);
            // Same pattern as the coin line, using the mineral power string resource.
            if (CommonUtils.isNotEmpty(mineralPower)) tvMineralPower.setText("+ "+ mineralPower+ getString(R.string.mineral_power));
        } else {
            tvMineralPower.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.iv_close:
                dismiss();
                break;
            // A left listener replaces the default behaviour, which is to dismiss.
            case R.id.btn_get_coin:
                if (leftClickListener != null) {
                    leftClickListener.onClick(v);
                } else {
                    dismiss();
                }
                break;
            case R.id.btn_show_off:
                if (rightClickListener != null) {
                    rightClickListener.onClick(v);
                } else if (mShareInfo != null) {
                    mShareInfo.shareType = Platform.SHARE_WEBPAGE;
                    ShareFragment.Builder builder = new ShareFragment.Builder();
                    builder.setShareInfo(mShareInfo);
                    builder.show();
                } else {
                    Logger.infoNoTag("mShareInfo is null");
                }
                break;
        }
    }

    /**
     * Must be set before the button is clicked; it replaces dismissal rather than adding to it.
     */
    public void setLeftClickListener(View.OnClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
    }

    /**
     * Collects display values and writes them into the dialog's arguments in build; each setter
     * returns the builder for chaining.
     */
    public static class Builder {
        private String title;
        private String left;
        private String right;

        private boolean isShowOnlyIcon;
        private boolean isShowCoin;
        private boolean isShowMineralPower;

        private String iconUrl;
        private String coin;
        private String mineralPower;

        private ShareInfo shareInfo;
        /**
         * Used only by setLeft and setRight, which turn resource ids into text at the moment they
         * are called.
         */
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Every key is written even when unset, so bindViews sees null strings and false flags
         * rather than missing keys.
         */
        public VipRewardDialog build() {
            VipRewardDialog dialog = new VipRewardDialog();
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("left", left);
            bundle.putString("right", right);

            bundle.putBoolean("isShowOnlyIcon", isShowOnlyIcon);
            bundle.putBoolean("isShowCoin", isShowCoin);
            bundle.putBoolean("isShowMineralPower", isShowMineralPower);

            bundle.putString("iconUrl", iconUrl);
            bundle.putString("coin", coin);
            bundle.putString("mineralPower", mineralPower);

            bundle.putParcelable("shareInfo", shareInfo);
            dialog.setArguments(bundle);

            return dialog;
        }

        public Builder setCoin(String coin) {
            this.coin = coin;
            return this;
        }

        public Builder setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
            return this;
        }

        public Builder setShowCoin(boolean showCoin) {
            isShowCoin = showCoin;
            return this;
        }

        public Builder setShowMineralPower(boolean showMineralPower) {
            isShowMineralPower = showMineralPower;
            return this;
        }

        public Builder setShowOnlyIcon(boolean showOnlyIcon) {
            isShowOnlyIcon = showOnlyIcon;
            return this;
        }

        public Builder setLeft(int resId) {
            left = context.getString(resId);
            return this;
        }

        public Builder setMineralPower(String mineralPower) {
            this.mineralPower = mineralPower;
            return this;
        }

        public Builder setRight(int resId) {
            right = context.getString(resId);
            return this;
        }

        public Builder setShareInfo(ShareInfo shareInfo) {
            this.shareInfo = shareInfo;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }
}
