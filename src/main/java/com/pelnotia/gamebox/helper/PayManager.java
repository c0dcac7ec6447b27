/*
 * Starts recharge orders and hands them to Alipay or WeChat Pay. rechargeWithCallback posts the
 * order to "Pay/recharge", and on success dispatches to payAlipayFromResult or payWechatFromResult
 * by the chosen pay way. Failures, and the Alipay outcome, are announced as a CircleEvent carrying
 * the trade number, with what set to 0 for success or -2 for failure. PayCallback lets callers add
 * request parameters, supply the goods info and learn the trade number before payment starts.
 */
package com.pelnotia.gamebox.helper;

import okhttp3.Call;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.base.common.EventMessage;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.event.CircleEvent;
import com.pelnotia.gamebox.third.PayResult;
import com.pelnotia.gamebox.user.UserManager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {

    /**
     * PayTask.pay blocks until the Alipay flow ends, so it runs on the HttpRequest concurrent
     * executor. orderInfo arrives Base64-encoded and is decoded before being passed on.
     */
    public static void payWithAlipay(final Activity activity, final String outTradeNo, final String orderInfo) {
        HttpRequest.submitConcurrent(new Runnable() {
            @Override
            public void run() {
                int errCode = 0;
                String resultCode = null;
                // Any exception leaves resultCode null, which is reported as failure (-2).
                try {
                    PayTask payTask = new PayTask(activity);
                    String result = payTask.pay(new String(Base64.decode(orderInfo, Base64.DEFAULT)), true);
                    PayResult payResult = new PayResult(result);
                    payResult.parse();
                    resultCode = payResult.getResultStatus();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // resultStatus 为“9000”代表支付成功
                if (TextUtils.equals(resultCode, "9000")) {
                    ToastUtils.showResText(R.string.pay_success);
                } else {
                    errCode = -2;
                }

                final EventMessage messageEvent = new CircleEvent();
                messageEvent.setObj(outTradeNo);
                messageEvent.setWhat(errCode);
                messageEvent.post();
            }
        });
    }

    /**
     * The check counts adjacent pairs whose character codes differ by at most 1. "1234" and "1123"
     * give 3 of 3 pairs, so they return false. "1357" gives 0 of 3, so it returns true. A single
     * character gives 0 of 0, so it returns false. An empty string compares 0 with -1, so it
     * returns true.
     */
    public static boolean isNotSequential(String text) {
        char[] array = text.toCharArray();
        int roughSequentialCount = 0;
        for (int i = 0; i < array.length - 1; i++) {
            if (Math.abs(array[i] - array[i + 1]) <= 1) {
                roughSequentialCount++;
            }
        }

        // 连续数量等于字符数 - 1则为连续号
        return roughSequentialCount != array.length - 1;
    }

    private static void payAlipayFromResult(Activity activity, ApiResponse response) {
        // A missing key gives null for both the trade number and the order info. A null orderInfo
        // then fails inside payWithAlipay and is reported as -2.
        String tradeNo = response.optString("data.out_trade_no", null);
        String orderInfo = response.optString("data.orderInfo", null);
        payWithAlipay(activity, tradeNo, orderInfo);
    }

    private static void payWechatFromResult(Activity activity, ApiResponse response) {
        String tradeNo = response.optString("data.out_trade_no", null);
        // The whole data object is the WeChat order. payWechat reads appid, partnerid and the
        // other fields from it.
        JSONObject orderInfo = response.getDataObject();
        payWechat(activity, tradeNo, orderInfo);
    }

    public static void recharge(final BaseActivity activity, final boolean payWithAlipay, final double amount, final String goodType) {
        rechargeWithCallback(activity, payWithAlipay, amount, goodType, null);
    }

    /**
     * The callback's fillParams runs after the default parameters, so it can add keys or overwrite
     * them. When a callback is given, its fillOrderInfo replaces the default {"type": goodType}
     * goods info.
     */
    public static void rechargeWithCallback(final BaseActivity activity, final boolean payWithAlipay, final double amount, final String goodType, final PayCallback callback) {
        UserInfo user = UserManager.getUser();
        // 参数
        Map<String, Object> map = new HashMap<>();
        map.put("pay_amount", amount);
        map.put("token", user.token);
        map.put("promote_id", PromoteIdProvider.getInstance().getPromoteId());
        // 支付方式: 1=支付宝支付 2=微信支付
        map.put("pay_way", payWithAlipay ? 1 : 2);
        if (callback != null) {
            callback.fillParams(map);
        }
        // 商品信息
        try {
            JSONObject info = new JSONObject();
            if (callback != null) {
                callback.fillOrderInfo(info);
            } else {
                info.put("type", goodType);
            }
            map.put("good_info", info.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.setLoadingVisible(true);
        HttpRequest api = activity.getRequestHelper();
        api.setAppPhpPath("Pay/recharge");
        api.setRequestId(1008);
        api.addParams(map);
        api.execute(new HttpRequest.Callback() {
            @Override
            public void onRequestError(int requestId, ApiResponse response, Call request, Exception error) {
                activity.setLoadingVisible(false);
                response.showErrorToast();
            }

            @Override
            public void onRequestSuccess(int requestId, ApiResponse response, Call request) {
                activity.setLoadingVisible(false);
                // With a callback, a response without out_trade_no stops here. No payment is
                // launched and onOrderCreated is not called.
                if (callback != null) {
                    String tradeNo = response.optString("data.out_trade_no", null);
                    if (tradeNo == null) {
                        return;
                    } else {
                        callback.onOrderCreated(tradeNo);
                    }
                }
                if (payWithAlipay) {
                    payAlipayFromResult(activity, response);
                } else {
                    payWechatFromResult(activity, response);
                }
            }
        });
    }

    /**
     * A missing required key makes getString throw, which shows the order-info toast. When sendReq
     * succeeds the method returns without posting any event. Only the failure paths fall through
     * to post -2.
     */
    public static void payWechat(Activity activity, String tradeNo, JSONObject orderInfo) {
        try {
            IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
            api.registerApp(orderInfo.getString("appid"));

            PayReq req = new PayReq();
            //应用ID
            req.appId = orderInfo.getString("appid");
            //商户号
            req.partnerId = orderInfo.getString("partnerid");
            //预支付ID
            req.prepayId = orderInfo.getString("prepayid");
            //拉起支付所需的随机字符串
            req.nonceStr = orderInfo.getString("noncestr");
            //时间戳
            req.timeStamp = orderInfo.getString("timestamp");
            //扩展字段
            req.packageValue = orderInfo.getString("package");
            //签名
            req.sign = orderInfo.getString("sign");
            // 订单号
            req.extData = orderInfo.optString("out_trade_no");
            if (api.sendReq(req)) {
                return;
            } else {
                ToastUtils.showResText(R.string.pay_fail);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showResText(R.string.tip_get_order_info_fail);
        }

        EventMessage messageEvent = new CircleEvent();
        messageEvent.setObj(tradeNo);
        messageEvent.setWhat(-2);
        messageEvent.post();
    }

    /**
     * fillOrderInfo may throw JSONException, which drops good_info. onOrderCreated runs before the
     * payment app is opened.
     */
    public interface PayCallback {
        void fillOrderInfo(JSONObject goodInfo) throws JSONException;

        void fillParams(Map<String, Object> params);

        void onOrderCreated(String tradeNo);
    }
}
