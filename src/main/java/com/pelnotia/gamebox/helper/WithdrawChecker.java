/*
 * Gates a payment or withdrawal on real-name verification, a pay password being set, and enough
 * balance. verifyAndProceed shows a guiding dialog and returns false for the first missing
 * prerequisite. Otherwise it returns true and reports the balance result through BalanceListener.
 * When the cached balance looks too low, the balance is refreshed first and the listener is called
 * later.
 */
package com.pelnotia.gamebox.helper;

import okhttp3.Call;

import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.ui.pay.SetPayPasswordActivity;
import com.pelnotia.gamebox.ui.user.RealnameRecognizeActivity;
import com.pelnotia.gamebox.user.UserManager;

import com.pelnotia.gamebox.base.http.ApiResponse;

/**
 * 实名、支付密码与余额验证
 */
public class WithdrawChecker {
    /**
     * This is written by every verifyAndProceed call and read by the asynchronous recheck. A
     * second call before the refresh finishes changes the amount that refresh compares.
     */
    private long pendingAmount;
    private BalanceListener listener;
    private HttpRequest api;

    public WithdrawChecker(HttpRequest api, BalanceListener listener) {
        this.listener = listener;
        this.api = api;
    }

    private void checkBalance() {
        if (pendingAmount > UserManager.getUser().bgcc_balance) {
            if (listener != null) listener.onInsufficient();
        } else {
            notifyEnough();
        }
    }

    private void notifyEnough() {
        if (listener != null) listener.onEnough();
    }

    /**
     * 刷新余额后重新检查
     */
    private void requestRecharge() {
        // The check reruns whether the refresh succeeds or fails, so the listener is always called
        // exactly once.
        CoinUtils.refreshBalance(api, new HttpRequest.Callback() {
            @Override
            public void onRequestSuccess(int requestId, ApiResponse response, Call request) {
                checkBalance();
            }

            @Override
            public void onRequestError(int requestId, ApiResponse response, Call request, Exception error) {
                checkBalance();
            }
        });
    }


    /**
     * 验证
     *
     * @return 是否验证通过
     */
    public boolean verifyAndProceed(long pendingAmount) {
        this.pendingAmount = pendingAmount;

        if (UserManager.getUser().age_status != UserInfo.STATE_RECOGNIZED) {
            // 未实名验证
            TipDialog.Builder builder = TipDialog.newBuilder();
            builder.setContentRes(R.string.tip_idcard_unrecognize);
            builder.setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.startActivityFromTop(RealnameRecognizeActivity.class);
                }
            });
            builder.show();
            return false;
        }

        if (UserManager.getUser().paypass_set != 1) {
            // 未设置支付密码
            TipDialog.Builder builder = TipDialog.newBuilder();
            builder.setContentRes(R.string.tip_to_set_pay_pwd);
            builder.setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.startActivityFromTop(SetPayPasswordActivity.class);
                }
            });
            builder.show();
            return false;
        }

        // 刷新余额
        if (pendingAmount > UserManager.getUser().bgcc_balance) {
            requestRecharge();
        } else {
            notifyEnough();
        }
        return true;
    }

    public interface BalanceListener {
        void onEnough();

        void onInsufficient();
    }
}
