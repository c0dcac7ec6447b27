/*
 * Shows an insufficient-balance dialog built from a message, an optional sub-message and an
 * optional required amount that Builder stores in the argument Bundle. initViews fills these in,
 * hides the optional lines when they are empty, and shows the user's current coin balance as
 * formatted by CoinUtils. Confirm opens BuyCoinActivity. Every handled click, whether close,
 * cancel or confirm, ends in a dismissal.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.helper.CoinUtils;
import com.pelnotia.gamebox.ui.coin.BuyCoinActivity;
import com.pelnotia.gamebox.user.UserManager;

public class TipRechargeDialog extends BaseDialogFragment implements View.OnClickListener {

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_amount_not_enough, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onClick(View v) {
        // Confirm first brings up the coin purchase screen. The dismiss after the switch runs for
        // every click, so close and cancel need no case of their own.
        switch (v.getId()) {
            case R.id.btn_confirm:
                CommonUtils.startActivityFromTop(BuyCoinActivity.class);
                dismissAllowingStateLoss();
                break;
        }
        dismissAllowingStateLoss();
    }

    protected void initViews() {
        Bundle bundle = getArguments();
        // Without arguments there is nothing to display, so the dialog closes at once.
        if (bundle == null) {
            dismissAllowingStateLoss();
            return;
        }
        setCancelable(false);
        setViewValue(R.id.tv_message, bundle.getString("msg"));
        String subMsg = bundle.getString("subMsg");
        // An empty or absent sub-message removes its line instead of leaving a blank row.
        if (CommonUtils.isEmpty(subMsg)) {
            findView(R.id.tv_sub_msg).setVisibility(View.GONE);
        } else {
            setViewValue(R.id.tv_sub_msg, subMsg);
        }

        String needCoin = bundle.getString("needCoin");
        if (CommonUtils.isEmpty(needCoin)) {
            findView(R.id.tv_amount).setVisibility(View.GONE);
        } else {
            setViewValue(R.id.tv_amount, needCoin);
        }

        // The balance is read from UserManager when the view is created, so it reflects the user's
        // balance at that moment.
        setViewValue(R.id.tv_tip_not_enough, getString(R.string.x_coin_not_enough,
                CoinUtils.formatCoin(UserManager.getUser().bgcc_balance)));
        findViewAndClick(R.id.iv_close, this);
        findViewAndClick(R.id.btn_cancel, this);
        findViewAndClick(R.id.btn_confirm, this);
    }

    public static class Builder {
        /**
         * The same Bundle is handed to the dialog on every build, so setters called after build
         * also change that dialog's arguments.
         */
        private Bundle args;

        public Builder() {
            args = new Bundle();
        }

        public TipRechargeDialog build() {
            TipRechargeDialog dlg = new TipRechargeDialog();
            dlg.setArguments(args);
            return dlg;
        }

        public Builder setMessage(String message) {
            args.putString("msg", message);
            return this;
        }

        public Builder setNeedCoin(String coin) {
            this.args.putString("needCoin", coin);
            return this;
        }

        public void show() {
            build().showSelf();
        }

        public Builder setSubMessage(String subMsg) {
            this.args.putString("subMsg", subMsg);
            return this;
        }
    }
}
