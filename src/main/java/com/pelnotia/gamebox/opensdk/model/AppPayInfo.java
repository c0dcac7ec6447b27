/*
 * Fills an app order from the Bundle sent by the calling app, reading each field under a fixed
 * key, so the sender must use the same keys.
 */
package com.pelnotia.gamebox.opensdk.model;

import android.os.Bundle;

/**
 * 应用订单（接入 SDK 的应用传入）
 */
public class AppPayInfo {
    public String appId;
    public String productName;
    public String productCode;
    public String body;
    public String extend;
    public int listPriceFen;        // 标价，单位分
    public double aidouAmount;      // 可用金豆支付的数量，0 不可用

    public void readFrom(Bundle bundle) {
        appId = bundle.getString("_hmmessage_appId");
        productName = bundle.getString("_hmpay_product_name");
        productCode = bundle.getString("_hmpay_product_code");
        body = bundle.getString("_hmpay_body");
        extend = bundle.getString("_hmpay_extend");
        // getInt and getDouble give 0 for a missing key, so a missing price reads as 0 fen and
        // missing aidou as not usable.
        listPriceFen = bundle.getInt("_hmpay_price");
        aidouAmount = bundle.getDouble("_hmpay_coin_amount");
    }
}
