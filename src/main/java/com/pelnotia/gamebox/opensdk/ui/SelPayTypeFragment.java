/*
 * Shows the payment-method picker for an order passed in the fragment arguments, and reports the
 * outcome to the hosting EntryActivity. The order is a game order when sourceType is 2 and an app
 * order otherwise. On view creation it reads the order, hides disabled channels, selects the first
 * visible one and asks pay/check for the coin rate and coupon state. Pressing go checks login and
 * the required account, refreshes user info, then either opens CoinPayActivity for the rb_aidou
 * channel or hands the amount to PayManager. The order number from either path is kept in orderNo
 * and matched against the CircleEvent that later carries the pay result.
 */
package com.pelnotia.gamebox.opensdk.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.event.CircleEvent;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.base.BaseFragment;
import com.pelnotia.gamebox.base.util.Logger;
import com.pelnotia.gamebox.base.util.ResourceUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.base.view.CheckGroup;
import com.pelnotia.gamebox.bean.CouponInfo;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.helper.CoinUtils;
import com.pelnotia.gamebox.helper.MathUtils;
import com.pelnotia.gamebox.helper.PayManager;
import com.pelnotia.gamebox.opensdk.EntryActivity;
import com.pelnotia.gamebox.opensdk.model.AppPayInfo;
import com.pelnotia.gamebox.opensdk.model.GamePayInfo;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.ui.user.LoginActivity;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.third.UmengEvents;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import okhttp3.Call;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SelPayTypeFragment extends BaseFragment implements View.OnClickListener, PayManager.PayCallback {
    /**
     * Starts as the list price converted with MathUtils.scale(listPriceFen, 100). applyCoupon
     * replaces it with the coupon's need_pay value, never below 0.
     */
    private double payAmount;                  // 支付金额
    /**
     * Coin units per price unit; stays 1 until the pay/check response supplies data.rate.
     */
    private double exchangeRate = 1;
    private CheckGroup payChannelGroup;
    private TextView needPayView;

    /**
     * When non-empty, only this account may pay, as checked in verifyAndPay and onResume.
     */
    private String loginAccount;               // 要求登录的账号
    private String productCode;
    private int listPriceFen;                  // 标价，单位分
    private String orderNo;                    // 当前订单号

    /**
     * Set before sending the user to login, so onResume can continue the payment once the right
     * account is logged in.
     */
    private boolean resumePayPending;           // 登录后是否继续支付
    /**
     * Blocks a second tap on go while a login check or the user-info request is still open; every
     * branch of verifyAndPay clears it.
     */
    private boolean requesting;                 // 验证中禁止重复请求
    private boolean couponEnabled = true;
    /**
     * -1 means no coupon chosen and -99 means the user declined coupons; fillParams sends neither,
     * since it only adds ids above 0.
     */
    private int couponId = -1;                  // 代金券id
    private String couponStatusText;

    private GamePayInfo gameOrder;
    private AppPayInfo appOrder;
    private int sourceType;                     // 来源：app-1，game-2
    private TextView couponView;
    private CouponFragment couponFragment;
    /**
     * Filled from data.is_bgcc_coin; a value of 1 is passed to CoinPayActivity as isLimitedToPay =
     * true.
     */
    private int bgccCoinFlag = 1;//是否是币钻 0-否，1-是

    private String logTag = SelPayTypeFragment.class.getSimpleName();

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.gzhm_uisdk_frag_paytype;
    }


    @Override
    public void fillParams(Map<String, Object> params) {
        if (gameOrder != null) {
            params.put("title", gameOrder.productName);
            params.put("body", gameOrder.body);
            params.put("extend", gameOrder.extend);
        } else {
            params.put("title", appOrder.productName);
            params.put("body", appOrder.body);
            params.put("extend", appOrder.extend);
        }
        params.put("list_price", listPriceFen);
        if (couponId > 0)
            params.put("coupon_id", couponId);
    }

    @Override
    public void fillOrderInfo(JSONObject jsonObject) throws JSONException {
        if (gameOrder != null) {
            jsonObject.put("type", "3");
            jsonObject.put("game_id", gameOrder.gameId);
        } else {
            jsonObject.put("type", "5");
            jsonObject.put("game_appid", appOrder.appId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Continues only if a login was requested earlier and the logged-in account fits. With
        // loginAccount empty any account passes; with "a1" set, only a user logged in as "a1"
        // does.
        if (resumePayPending && UserManager.isLoggedIn() && (!CommonUtils.isNotEmpty(loginAccount) || loginAccount.equals(UserManager.getAccount()))) {
            resumePayPending = false;
            launchPayChannel();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments there is no order to read, so the SDK caller gets the cancel result
        // straight away.
        if (getArguments() == null) {
            closeWithCancel();
            return;
        }

        findViewAndClick(R.id.iv_close, this);
        findViewAndClick(R.id.tv_go, this);
        couponView = findViewAndClick(R.id.tv_coupon, this);
        needPayView = findView(R.id.tv_need_pay);

        payChannelGroup = findView(R.id.rg_pay_channel);
        // Registered so onPayRet receives CircleEvent results on the main thread.
        EventBusHelper.register(this);

        // Only game orders carry per-channel switches and a coupon switch; app orders never allow
        // coupons and hide the rb_aidou box when their aidou amount is 0 or less.
        if (sourceType == 2) {
            gameOrder = new GamePayInfo();
            gameOrder.readFrom(getArguments());

            setViewValue(R.id.tv_product_name, gameOrder.productName);
            listPriceFen = gameOrder.listPriceFen;

            if (!gameOrder.aidouEnabled)
                hideView(R.id.box_aidou);
            if (!gameOrder.wechatEnabled)
                hideView(R.id.rb_wechat);
            if (!gameOrder.alipayEnabled)
                hideView(R.id.rb_alipay);
            couponEnabled = gameOrder.couponEnabled;
            if (!couponEnabled)
                couponView.setVisibility(View.GONE);

            loginAccount = gameOrder.loginAccount;
            productCode = gameOrder.productCode;
        } else {
            appOrder = new AppPayInfo();
            appOrder.readFrom(getArguments());

            setViewValue(R.id.tv_product_name, appOrder.productName);
            if (appOrder.aidouAmount <= 0)
                hideView(R.id.box_aidou);

            listPriceFen = appOrder.listPriceFen;
            couponEnabled = false;
            couponView.setVisibility(View.GONE);

            productCode = appOrder.productCode;
        }

        UmengEvents.reportPay(productCode, listPriceFen);
        // 默认选中第一个显示的支付方式
        for (int i = 0, count = payChannelGroup.getChildCount(); i < count; i++) {
            // Picks the first child still visible after the hiding above, so a hidden channel is
            // never preselected.
            if (payChannelGroup.getChildAt(i).getVisibility() == View.VISIBLE) {
                payChannelGroup.checkChildAt(i);
                break;
            }
        }

        // Base amount before any coupon; the rate texts show 1 until checkPayStatus returns the
        // real rate.
        payAmount = MathUtils.scale(listPriceFen, 100);
        setViewValue(R.id.tv_price, getString(R.string.x_sdk_yuan, payAmount));
        setViewValue(R.id.tv_coin_rate, getString(R.string.coin_rmb_rate, "1"));
        setViewValue(R.id.tv_exchange_rate, getString(R.string.sdk_exchange_rate, "=1"));

        // The listener is attached after the initial check, so the following direct call is what
        // fills the price text for the default channel.
        payChannelGroup.setOnCheckedChangeListener(new CheckGroup.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) return;
                onPayChannelChanged(buttonView);
            }
        });
        onPayChannelChanged(payChannelGroup.getChecked());
        // Passes this fragment as the callback, so the pay/check response lands in
        // onRequestSuccess or onRequestError below.
        checkPayStatus();
    }

    private void onPayChannelChanged(CompoundButton buttonView) {
        // The exchange-rate line is only meaningful for the rb_aidou coin channel; for other
        // channels it is made invisible but keeps its space.
        if (buttonView.getId() == R.id.rb_aidou) {
            showView(R.id.tv_exchange_rate);
            refreshPriceText(true);
        } else {
            invisibleView(R.id.tv_exchange_rate);
            refreshPriceText(false);
        }
    }

    private void refreshPriceText(boolean isBaoyueCoinSelected) {
        if (isBaoyueCoinSelected) {
            // The coin amount is payAmount combined with exchangeRate through MathUtils.scale,
            // then formatted by CoinUtils; other channels show payAmount in yuan.
            needPayView.setText(getString(R.string.x_sdk_coin, CoinUtils.format(MathUtils.scale(payAmount, exchangeRate))));
        } else {
            needPayView.setText(getString(R.string.x_sdk_yuan, payAmount));
        }
    }

    private void closeWithCancel() {
        ((EntryActivity) getActivity()).sendResult(-2, "");
    }

    private void verifyAndPay() {
        if (requesting) return;
        requesting = true;

        // Three outcomes: not logged in opens login for the required account, a wrong account
        // shows a non-cancelable dialog whose left button opens login, and a matching account
        // refreshes user info first. Only that last path goes on to pay.
        if (!UserManager.isLoggedIn()) {
            resumePayPending = true;
            ToastUtils.showResText(R.string.tip_unlogin);
            LoginActivity.startWithAccount(loginAccount);
            requesting = false;
        } else if (CommonUtils.isNotEmpty(loginAccount) && !loginAccount.equals(UserManager.getAccount())) { // 要求必须登录指定的账号
            TipDialog.Builder builder = TipDialog.newBuilder();
            builder.setContent(Html.fromHtml(ResourceUtils.getFormattedString(R.string.tip_account_diff, productCode)));
            builder.setCancelable(false);
            builder.setLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resumePayPending = true;
                    LoginActivity.startWithAccount(loginAccount);
                }
            });
            builder.show();
            requesting = false;
        } else {
            // 更新用户信息
            HttpRequest request = getRequestHelper();
            request.setAppPhpPath("user/get_user_info");
            request.setRequestId(1000);
            request.setLoadingView(findView(R.id.box_loading));
            request.execute(new HttpRequest.Callback() {
                @Override
                public void onRequestError(int requestId, ApiResponse response, Call callback, Exception cause) {
                    requesting = false;
                    response.showErrorToast();
                }

                @Override
                public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
                    requesting = false;
                    UserInfo userinfo = response.parseData(UserInfo.class);
                    if (userinfo == null) {
                        ToastUtils.showResText(R.string.tip_login_refresh_error);
                    } else {
                        // User data is refreshed before paying, so the coin page and PayManager
                        // see the current account state.
                        UserManager.updateUser(userinfo);
                        launchPayChannel();
                    }
                }
            });
        }
    }

    private void launchPayChannel() {
        int channelId = payChannelGroup.getCheckedId();
        if (channelId == R.id.rb_aidou) {
            // The coin path makes its own order number from the current time in milliseconds;
            // onPayRet later compares the event's obj with it.
            orderNo = "" + new Date().getTime();
            getArguments().putString("order", orderNo);
            // nologin is true for app orders, which have no gameOrder.
            getArguments().putBoolean("nologin", gameOrder == null);
            // The coin page gets the coin amount as price, while list_price stays in fen and
            // coupon_id may be -1 or -99.
            getArguments().putDouble("price", MathUtils.scale(payAmount, exchangeRate));
            getArguments().putInt("list_price", listPriceFen);
            getArguments().putBoolean("isLimitedToPay", 1 == bgccCoinFlag);
            getArguments().putInt("coupon_id", couponId);
            CommonUtils.startActivityFromTop(CoinPayActivity.class, getArguments());
        } else {
            boolean useAlipay = payChannelGroup.getCheckedId() == R.id.rb_alipay;
            // Any channel other than rb_aidou goes through PayManager, with the alipay flag chosen
            // from the checked button; PayManager reports its order number through onOrderCreated.
            PayManager.rechargeWithCallback((BaseActivity) getActivity(), useAlipay, payAmount, "1", this);
        }
    }

    @Override
    public void onOrderCreated(String orderNo) {
        this.orderNo = orderNo;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                closeWithCancel();
                break;
            case R.id.tv_go:
                verifyAndPay();
                break;
            case R.id.tv_coupon:
                // App orders have no game id, so the coupon list is opened with an empty one.
                String gameId = gameOrder == null ? "" : gameOrder.gameId;
                couponFragment = CouponFragment.create(gameId, listPriceFen, couponId);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(R.id.box_root, couponFragment);
                transaction.commit();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayRet(CircleEvent event) {
        // Events arriving before any order exists, or after a failed result cleared it, are
        // ignored.
        if (orderNo == null) return;
        if (event.what == 0) { // 成功
            UmengEvents.reportPaySuccess(productCode, listPriceFen, payChannelGroup.getChecked().getText().toString());

            // The result defaults to our own order number and is replaced by event.arg only when
            // the numbers match and extra is present.
            String result = orderNo;
            int retCode = 0;
            // A success event for another order returns -1 with an empty result and logs both
            // numbers; "-" stands in the log when the event has no obj.
            if (orderNo.equals(event.obj)) {
                if (event.arg != null) {
                    result = event.arg.toString();
                }
            } else {
                String eventOrder = "-";
                if (event.obj != null) eventOrder = event.obj.toString();
                Logger.warnFormat(logTag, "pay order error, %s %s", orderNo, eventOrder);
                retCode = -1;
                result = "";
            }
            ((EntryActivity) getActivity()).sendResult(retCode, result);
        } else {
            // Clearing the order number on failure means later events are ignored until a new
            // payment sets orderNo again.
            orderNo = null;
        }
    }

    public void applyCoupon(int couponId, CouponInfo couponInfo) {
        // Resets to the list price first, so choosing another coupon never discounts an already
        // discounted amount.
        payAmount = MathUtils.scale(listPriceFen, 100);
        this.couponId = couponId;
        if (couponId == -99) {
            couponView.setText(ResourceUtils.getString(R.string.unuse_coupon));
            couponView.setTextColor(Color.parseColor("#c9c9c9"));
        } else if (couponInfo == null) {
            // A null coupon without -99 restores the status text that pay/check returned.
            couponView.setText(Html.fromHtml(couponStatusText));
        } else {
            couponView.setText(String.format("-%s￥", couponInfo.coupon_value));
            couponView.setTextColor(ResourceUtils.getColor(R.color.color_main));
            // need_pay is parsed as a number, for example "8.5" gives 8.5, and values below 0 are
            // raised to 0 just below.
            payAmount = Double.parseDouble(couponInfo.need_pay);
        }
        if (payAmount < 0)
            payAmount = 0;
        refreshPriceText(payChannelGroup.getCheckedId() == R.id.rb_aidou);
    }

    @Override
    public boolean handleBackPress() {
        // An open coupon list is closed first and the back press is consumed; only then does the
        // base class handle it.
        if (couponFragment != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(couponFragment);
            transaction.commitAllowingStateLoss();
            couponFragment = null;
            return true;
        }
        return super.handleBackPress();
    }

    @Override
    public void onRequestError(int requestId, ApiResponse rsp, Call callback, Exception cause) {
        // If the status check fails, the coupon entry is hidden.
        couponView.setVisibility(View.GONE);
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse rsp, Call callback) {
        exchangeRate = rsp.optDouble("data.rate", 1);
        couponStatusText = rsp.optString("data.status_text", ResourceUtils.getString(R.string.unuse_coupon));
        int couponCount = rsp.optInt("data.coupon_count", 0);
        bgccCoinFlag = rsp.optInt("data.is_bgcc_coin", 1);
        // The coupon entry stays only when the server reports coupons and the order allows them; a
        // count above 0 but no usable coupon leaves it visible yet disabled.
        if (couponCount > 0 && couponEnabled) {
            if (CommonUtils.isNotEmpty(couponStatusText))
                couponView.setText(Html.fromHtml(couponStatusText));
        } else
            couponView.setVisibility(View.GONE);
        int usableCouponCount = rsp.optInt("data.usable_coupon", 0);
        if (usableCouponCount <= 0) { //没有可用的代金券，则不可点击
            couponView.setEnabled(false);
        }
        // The rate is printed without trailing zeros, for example 10.0 becomes "10".
        String rateText = BigDecimal.valueOf(exchangeRate).stripTrailingZeros().toPlainString();
        setViewValue(R.id.tv_coin_rate, getString(R.string.coin_rmb_rate, rateText));
        // A rate with a fraction is shown as approximate: 1.5 gives "≈1.5", while 2.0 strips to
        // "2" and gives "=2".
        setViewValue(R.id.tv_exchange_rate, getString(R.string.sdk_exchange_rate, (rateText.contains(".") ? "≈" : "=") + rateText));
        // Refreshes the price text because the rate just changed and the coin channel may be
        // selected.
        refreshPriceText(payChannelGroup.getCheckedId() == R.id.rb_aidou);
    }

    private void checkPayStatus() {
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("pay/check");
        request.setRequestId(1141);
        request.setLoadingView(findView(R.id.box_loading));
        // list_price in fen is sent as pay_amount, so the server judges coupons against the
        // undiscounted price.
        request.addParam("game_id", gameOrder == null ? "" : gameOrder.gameId);
        request.addParam("pay_amount", listPriceFen);
        request.execute(this);
    }
}
