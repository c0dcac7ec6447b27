/*
 * Aidou payment screen driven by the order Bundle in its start Intent. Tapping pay sends the
 * rounded-up price to WithdrawChecker, which was given this activity as its BalanceListener, so
 * the answer arrives in onEnough or onInsufficient. onEnough opens the password dialog, whose
 * listener calls pay. The request's answer comes back to onRequestSuccess or onRequestError, and
 * both use the dialog field that onEnough set.
 */
package com.pelnotia.gamebox.opensdk.ui;

import android.os.Bundle;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.base.common.EventMessage;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.ResourceUtils;
import com.pelnotia.gamebox.event.CircleEvent;
import com.pelnotia.gamebox.helper.CoinUtils;
import com.pelnotia.gamebox.helper.WithdrawChecker;
import com.pelnotia.gamebox.ui.dialog.InputPayPasswordDialog;
import com.pelnotia.gamebox.ui.dialog.TipRechargeDialog;
import com.pelnotia.gamebox.user.UserManager;

import okhttp3.Call;

/**
 * 金豆支付：验证实名、支付密码与余额后输入支付密码扣款，结果以 CircleEvent（what 0 成功，obj 订单号）交回支付方式页
 */
public class CoinPayActivity extends BaseActivity implements View.OnClickListener, WithdrawChecker.BalanceListener {
    private Bundle order;
    private double price;
    private WithdrawChecker checker;
    private InputPayPasswordDialog payPasswordDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_coin_pay);
        // The starting Intent must carry extras. A missing "price" reads as 0.0.
        order = getIntent().getExtras();
        price = order.getDouble("price");
        checker = new WithdrawChecker(getRequestHelper(), this);

        setViewValue(R.id.tv_product_name, order.getString("_hmpay_product_name"));
        setViewValue(R.id.tv_price, getString(R.string.x_sdk_coin, CoinUtils.format(price)));
        setViewValue(R.id.tv_balance, CoinUtils.formatCoin(UserManager.getUser().bgcc_balance));
        findViewAndClick(R.id.iv_close, this);
        findViewAndClick(R.id.btn_pay, this);
        // 打开时刷新余额
        CoinUtils.refreshBalance(getRequestHelper(), new HttpRequest.Callback() {
            @Override
            public void onRequestSuccess(int requestId, ApiResponse response, Call call) {
                // On success the label is reread from UserManager; on error the balance shown at
                // open stays.
                setViewValue(R.id.tv_balance, CoinUtils.formatCoin(UserManager.getUser().bgcc_balance));
            }

            @Override
            public void onRequestError(int requestId, ApiResponse response, Call call, Exception e) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_pay) {
            // Math.ceil rounds any fractional product up, so a product of 12.3 is checked as 13
            // and a fraction never lets a short balance pass.
            checker.verifyAndProceed((long) Math.ceil(price * CoinUtils.SCALE));
        } else {
            // Only iv_close and btn_pay are registered, so every other click means close.
            finish();
        }
    }

    @Override
    public void onEnough() {
        // Auto-dismiss is off so the dialog stays open during the request: success dismisses it
        // and failure clears it for another try.
        payPasswordDialog = InputPayPasswordDialog.builder()
                .setMessage(order.getString("_hmpay_product_name"))
                .setNeedCoin(CoinUtils.format(price))
                .setAutoDismiss(false)
                .setListener(new InputPayPasswordDialog.PayPasswordListener() {
                    @Override
                    public void onPasswordEntered(String password) {
                        pay(password);
                    }
                }).build();
        payPasswordDialog.showSelf();
    }

    @Override
    public void onInsufficient() {
        TipRechargeDialog.Builder builder = TipRechargeDialog.newBuilder();
        builder.setMessage(ResourceUtils.getFormattedString(R.string.tip_pay_coin_x, CoinUtils.format(price), order.getString("_hmpay_product_name")));
        builder.show();
    }

    private void pay(String password) {
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("pay/coin_pay");
        request.setRequestId(1143);
        // The order number sent here is the same value posted back on success.
        request.addParam("order_no", order.getString("order"));
        request.addParam("game_id", order.getString("_hmpay_game_id", ""));
        request.addParam("game_appid", order.getString("_hmmessage_appId", ""));
        request.addParam("title", order.getString("_hmpay_product_name"));
        request.addParam("extend", order.getString("_hmpay_extend", ""));
        request.addParam("price", price);
        request.addParam("list_price", order.getInt("list_price"));
        request.addParam("coupon_id", order.getInt("coupon_id"));
        // Missing booleans read as false, so both flags are then sent as 0.
        request.addParam("nologin", order.getBoolean("nologin") ? 1 : 0);
        request.addParam("is_limited", order.getBoolean("isLimitedToPay") ? 1 : 0);
        request.addParam("pay_password", password);
        request.execute(this);
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call call) {
        // Dismisses the dialog, posts the result and closes the screen.
        payPasswordDialog.clearAndDismiss();
        EventMessage result = new CircleEvent();
        result.setWhat(0);
        result.setObj(order.getString("order"));
        result.post();
        finish();
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call call, Exception e) {
        // The screen stays open and the input is emptied so the password can be entered again.
        payPasswordDialog.clearInput();
        response.showErrorToast();
    }
}
