/*
 * Shows the VIP upgrade reward dialog from a JSON payload. The reward type picks a coin or
 * mineral-power display. The left button opens BuyCoinActivity; the right button is labelled for
 * showing off, and no listener is attached to it in this class.
 */
package com.pelnotia.gamebox.helper;

import android.content.Context;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.GsonUtils;
import com.pelnotia.gamebox.bean.VipRewardInfo;
import com.pelnotia.gamebox.ui.coin.BuyCoinActivity;
import com.pelnotia.gamebox.ui.dialog.VipRewardDialog;

/**
 * 会员升级奖励弹窗
 */
public class VipRewardPresenter {
    private Context context;

    public VipRewardPresenter(Context context) {
        this.context = context;
    }

    /**
     * Nothing is shown if the JSON does not parse. isGold picks which single reward amount the
     * dialog displays.
     */
    private void showVipReward(boolean isGold, String data) {
        VipRewardInfo rewardInfo = GsonUtils.fromJson(data, VipRewardInfo.class);
        if (rewardInfo == null) return;
        VipRewardDialog.Builder builder = new VipRewardDialog.Builder(context);
        builder.setTitle(rewardInfo.title);
        builder.setLeft(R.string.continue_to_upgrade);
        builder.setRight(R.string.show_off);
        builder.setShareInfo(rewardInfo.share);
        if (!isGold) {
            builder.setShowMineralPower(true);
            builder.setMineralPower(rewardInfo.reward_mineral);
        } else {
            builder.setShowCoin(true);
            builder.setCoin(rewardInfo.reward_coin);
        }
        final VipRewardDialog dialog = builder.build();
        // The left button goes to the coin purchase screen and closes this dialog.
        dialog.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.startActivityFromTop(BuyCoinActivity.class);
                dialog.dismiss();
            }
        });
        dialog.showSelf();
    }

    /**
     * @param type 奖励类型（1=币，2=矿力）
     */
    public void showReward(int type, String data) {
        if (type == 1) {
            showVipReward(true, data);
        } else if (type == 2) {
            showVipReward(false, data);
        }
    }
}
