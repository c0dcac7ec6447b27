/*
 * Reward-payment variant of the red-packet password dialog, created by
 * RedPacketDialogBuilder.buildReward through its own newInstance. Its setupViews shows a title and
 * the reward coin value and hides the amount and fee lines. It focuses the password view before
 * showing the keyboard after a delay, and makes close dismiss without notifying the listener.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.os.Bundle;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.util.ViewUtils;

public class InputPayPwdForRewardDialog extends InputPayPwdForRedPacketDialog {

    public static InputPayPwdForRewardDialog newInstance(Bundle args) {
        InputPayPwdForRewardDialog rewardDialog = new InputPayPwdForRewardDialog();
        rewardDialog.setArguments(args);
        return rewardDialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void setupViews() {
        Bundle args = getArguments();
        if (args == null) {
            dismiss();
            return;
        }
        setCancelable(false);

        setViewValue(R.id.tv_title, getString(R.string.tip_input_pay_password));
        // Fills the message from "rewardCoinValue", set by setRewardCoinValue on the builder.
        setViewValue(R.id.tv_message, getString(R.string.reward_coin_value, args.getString("rewardCoinValue")));

        findView(R.id.tv_amount).setVisibility(View.GONE);
        findView(R.id.tv_poundage).setVisibility(View.GONE);

        passwordView = findView(R.id.edt_pay_password);
        passwordView.setSpace(ViewUtils.dpToPx(8.0F));
        passwordView.setInputListener(this);
        // Focus comes first so that the delayed keyboard opens for the password view.
        passwordView.requestFocus();
        ViewUtils.showKeyboardDelayed(passwordView, 1);

        findViewAndClick(R.id.iv_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes directly; the listener's onClose is not called here, unlike the parent's
                // close icon.
                dismissAllowingStateLoss();
            }
        });
    }
}
