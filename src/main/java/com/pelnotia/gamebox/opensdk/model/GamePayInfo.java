/*
 * Fills an in-game order from the Bundle the game SDK sends; readFrom must run before any field is
 * used, because nothing else in this class sets them.
 */
package com.pelnotia.gamebox.opensdk.model;

import android.os.Bundle;

/**
 * 游戏内购订单（游戏 SDK 传入）
 */
public class GamePayInfo {
    public String gameId;
    public String productName;
    public String productCode;
    public String body;
    public String extend;
    public int listPriceFen;        // 标价，单位分
    public String loginAccount;     // 要求登录的账号
    public boolean aidouEnabled;
    public boolean wechatEnabled;
    public boolean alipayEnabled;
    public boolean couponEnabled;

    public void readFrom(Bundle bundle) {
        gameId = bundle.getString("_hmpay_game_id");
        productName = bundle.getString("_hmpay_product_name");
        productCode = bundle.getString("_hmpay_product_code");
        body = bundle.getString("_hmpay_body");
        extend = bundle.getString("_hmpay_extend");
        // A missing price key reads as 0 fen.
        listPriceFen = bundle.getInt("_hmpay_price");
        loginAccount = bundle.getString("_hmpay_account");
        // Each of the four payment switches defaults to true, so a game that sends none of these
        // keys allows aidou, WeChat, Alipay and coupons; only an explicit false turns one off.
        aidouEnabled = bundle.getBoolean("_hmpay_coin_enabled", true);
        wechatEnabled = bundle.getBoolean("_hmpay_wechat_enabled", true);
        alipayEnabled = bundle.getBoolean("_hmpay_alipay_enabled", true);
        couponEnabled = bundle.getBoolean("_hmpay_coupon_enabled", true);
    }
}
