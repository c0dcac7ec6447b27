/*
 * Applies one fixed set of WebView settings for H5 mini games; init only changes settings and
 * loads nothing.
 */
package com.pelnotia.gamebox.ui.little_game.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * H5 小游戏 WebView 设置
 */
public class WebViewInitializer {

    @SuppressLint("SetJavaScriptEnabled")
    public static void init(WebView webView, Context context) {
        WebSettings settings = webView.getSettings();
        // 游戏页需要 JavaScript 与 localStorage
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // 页面按 WebView 宽度铺满
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // 游戏音频无需点击即可播放
        settings.setMediaPlaybackRequiresUserGesture(false);
        // LOAD_DEFAULT uses the cache as the HTTP headers allow, and compatibility mode lets an
        // HTTPS page load some plain HTTP content such as images and media.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
}
