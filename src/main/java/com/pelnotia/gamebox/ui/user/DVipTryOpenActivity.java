/*
 * Same web-hosted screen as DVipActivity, loading another page through getPageUrl.
 */
package com.pelnotia.gamebox.ui.user;

/**
 * 钻石VIP体验开通（非会员从推送或链接进入）
 */
public class DVipTryOpenActivity extends DVipActivity {

    @Override
    protected String getPageUrl() {
        return "https://api.example/app.php/dia_vip/try_open";
    }
}
