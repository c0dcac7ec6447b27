/*
 * Shows a non-cancelable dialog that charges a fee to unlock a given number of coins, paid by
 * Alipay or WeChat Pay. The fee is coinAmount times unlockPer; it is shown by bindArguments and
 * sent with the order. The pay button submits the order to the server, and on success the response
 * goes either to Alipay's PayTask on a background thread or to the WeChat SDK, whose result comes
 * back later as a CircleEvent. A successful payment posts a UserEvent with what 0 and dismisses;
 * error code 2002 is also passed to the optional listener.
 */
package com.pelnotia.gamebox.ui.dialog;

import okhttp3.Call;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.alipay.sdk.app.PayTask;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.base.common.EventMessage;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.event.CircleEvent;
import com.pelnotia.gamebox.event.UserEvent;
import com.pelnotia.gamebox.third.PayResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class FlexibleUnlockPayDialog extends BaseDialogFragment implements View.OnClickListener {
    private int coinAmount;
    private float unlockPer;

    private RadioButton wechatRadio;
    private OnInsufficientBalanceListener listener;

    /**
     * Set only after WeChat accepts the request; while false, onWechatPayRet ignores CircleEvents,
     * so events not tied to a payment started here leave the dialog open.
     */
    private boolean awaitingWechatPay = false;

    public static FlexibleUnlockPayDialog newInstance(int coinAmount, float unlockPer) {
        Bundle args = new Bundle();
        args.putInt("coin", coinAmount);
        args.putFloat("unlockPer", unlockPer);
        FlexibleUnlockPayDialog dlg = new FlexibleUnlockPayDialog();
        dlg.setArguments(args);
        return dlg;
    }

    private void bindArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) return;
        coinAmount = bundle.getInt("coin", 0);
        unlockPer = bundle.getFloat("unlockPer", 0);

        // The fee is formatted with the default NumberFormat, e.g. 200 coins at 0.05 gives "10",
        // and inserted into the string resource, whose markup Html.fromHtml renders.
        setViewValue(R.id.tv_unlock_poundage, Html.fromHtml(getString(R.string.unlock_poundage, NumberFormat.getInstance().format(coinAmount * unlockPer))));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_flexible_unlock_pay, container, false);
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onViewCreated.
        EventBusHelper.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setCancelable(false);
        EventBusHelper.register(this);
        findViewAndClick(R.id.iv_close, this);
        findViewAndClick(R.id.tv_goto_pay, this);
        wechatRadio = findView(R.id.rb_wechat);
        bindArguments();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_goto_pay:
                // Payment needs a BaseActivity host for its loading indicator and request helper;
                // with any other host the tap does nothing.
                if (getActivity() instanceof BaseActivity) {
                    BaseActivity activity = (BaseActivity) getActivity();
                    // Alipay is used whenever the WeChat radio is not checked.
                    boolean alipay = !wechatRadio.isChecked();
                    submitUnlockOrder(activity, alipay, coinAmount, coinAmount * unlockPer);
                }
                break;
        }
    }

    /**
     * 微信支付结果
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechatPayRet(CircleEvent event) {
        if (!awaitingWechatPay) return;
        // Cleared first so a repeated event cannot be handled twice for the same payment.
        awaitingWechatPay = false;
        // what 0 is the success path: the event's object is forwarded in a UserEvent before the
        // dialog closes.
        if (event.what == 0) {
            EventMessage eventMessage = new UserEvent();
            eventMessage.setWhat(0);
            eventMessage.setObj(event.getObj());
            eventMessage.post();
            dismiss();
        } else {
            ToastUtils.showResText(R.string.pay_fail);
        }
    }

    private void payWithAlipay(final Activity activity, final ApiResponse response) {
        // The order string is read from data.orderInfo and Base64-decoded before it reaches
        // PayTask.
        final String orderInfo = response.optString("data.orderInfo", null);

        // PayTask.pay waits for the payment to finish, so it runs on a concurrent worker and hands
        // its result back with runOnUiThread before touching any views.
        HttpRequest.submitConcurrent(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                String result = alipay.pay(new String(Base64.decode(orderInfo, Base64.DEFAULT)), true);
                final PayResult payResult = new PayResult(result);
                payResult.parse();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only status "9000" takes the success path; any other status shows the
                        // failure toast and keeps the dialog open.
                        if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                            ToastUtils.showResText(R.string.pay_success);
                            EventMessage event = new UserEvent();
                            // The trade number from the order response travels with the success
                            // event.
                            event.setObj(response.optString("data.out_trade_no", null));
                            event.setWhat(0);
                            event.post();

                            dismiss();
                        } else {
                            ToastUtils.showResText(R.string.pay_fail);
                        }
                    }
                });
            }
        });
    }

    private void payWithWechat(Activity activity, ApiResponse response) {
        try {
            JSONObject data = response.getDataObject();
            // The API object is created without an app id and then registered with the id the
            // server returned.
            IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
            api.registerApp(data.getString("appid"));

            PayReq req = new PayReq();
            req.appId = data.getString("appid");
            req.partnerId = data.getString("partnerid");
            req.prepayId = data.getString("prepayid");
            req.nonceStr = data.getString("noncestr");
            req.timeStamp = data.getString("timestamp");
            req.packageValue = data.getString("package");
            req.sign = data.getString("sign");
            req.extData = data.optString("out_trade_no");
            // true means only that the request reached WeChat; the outcome comes later through
            // onWechatPayRet.
            if (api.sendReq(req)) {
                awaitingWechatPay = true;
            } else {
                ToastUtils.showResText(R.string.pay_fail);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showResText(R.string.tip_get_order_info_fail);
        }
    }

    private void submitUnlockOrder(final BaseActivity activity, final boolean isAlipay, int unlockCoin, float poundage) {
        Map<String, Object> params = new HashMap<>();
        params.put("unlock_coin", unlockCoin);
        params.put("unlock_poundage", poundage);
        // The server distinguishes the methods as 1 for Alipay and 2 for WeChat.
        params.put("pay_way", isAlipay ? 1 : 2);
        // 提交订单
        activity.setLoadingVisible(true);
        HttpRequest request = activity.getRequestHelper();
        request.setAppPhpPath("coin/tollUnlock");
        request.setRequestId(1144);
        request.addParams(params);
        request.execute(new HttpRequest.Callback() {
            @Override
            public void onRequestError(int requestId, ApiResponse response, Call callback, Exception error) {
                activity.setLoadingVisible(false);
                response.showErrorToast();

                // Besides the error toast, code 2002 also notifies the listener, if one is set.
                if (2002 == response.code && listener != null) {
                    listener.onInsufficientBalance();
                }
            }

            @Override
            public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
                activity.setLoadingVisible(false);
                // The loading indicator is hidden before the payment SDK takes over.
                if (isAlipay) payWithAlipay(activity, response);
                else payWithWechat(activity, response);
            }
        });
    }

    public void setListener(OnInsufficientBalanceListener listener) {
        this.listener = listener;
    }

    public interface OnInsufficientBalanceListener {
        void onInsufficientBalance();
    }
}
