/*
 * Static helpers that report analytics events through MobclickAgent using the application context.
 * Each call builds a fresh attribute map, so calls share no state.
 */
package com.pelnotia.gamebox.third;

import com.pelnotia.gamebox.base.AppContext;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UmengEvents {

    /**
     * 事件：推送点击
     */
    public static void reportPushClick(String PushRequestID) {
        // Uses the same "requestid" key as reportPushReceive, so clicks and receipts for one push
        // can be matched; GTService passes the "requestid" from a payload's "data" object.
        Map<String, Object> map = new HashMap<>();
        map.put("requestid",  PushRequestID);
        MobclickAgent.onEventObject(AppContext.getApplication(), "push_click", map);
    }

    public static void reportPushReceive(String PushRequestID) {
        Map<String, Object> map = new HashMap<>();
        map.put("requestid",  PushRequestID);
        MobclickAgent.onEventObject(AppContext.getApplication(), "push_receive", map);
    }

    /**
     * 事件：扫码的方式
     */
    public static void reportQrScan(String way) {
        Map<String, Object> map = new HashMap<>();
        map.put("way", way);
        MobclickAgent.onEventObject(AppContext.getApplication(), "sacn_qrcode", map);
    }

    /**
     * 事件：充值
     */
    public static void reportPay(String gameName, int value) {
        // This variant sends value as the event's numeric value alongside string-only attributes,
        // unlike the object-map events above.
        Map<String, String> map = new HashMap<>();
        map.put("gameName", gameName);
        MobclickAgent.onEventValue(AppContext.getApplication(), "sdk_pay", map, value);
    }

    public static void reportPaySuccess(String gameName, int value, String type) {
        Map<String, String> map = new HashMap<>();
        map.put("gameName", gameName);
        // The payment platform is recorded under "platform", next to the game name.
        map.put("platform", type);
        MobclickAgent.onEventValue(AppContext.getApplication(), "sdk_pay_success", map, value);
    }


}
