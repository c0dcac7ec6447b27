/*
 * Shows a web page inside a WebViewFragment placed in the content container, with the page's
 * reported title replacing the bar title and back presses going to the web view first. Subclasses
 * choose the page by overriding getPageUrl.
 */
package com.pelnotia.gamebox.ui.user;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.ui.common.WebViewFragment;

/**
 * 开通钻石VIP（非会员打开），页面由网页承载
 */
public class DVipActivity extends TitleActivity implements WebViewFragment.TitleListener {
    private WebViewFragment webFragment;

    /**
     * Read once, in onCreate, when the fragment is built.
     */
    protected String getPageUrl() {
        return "https://api.example/app.php/dia_vip/index";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setTitle(R.string.dvip);

        webFragment = WebViewFragment.newInstance(getPageUrl());
        // Set before the fragment is committed, so titles reported while the page loads reach the
        // bar.
        webFragment.setTitleListener(this);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content, webFragment);
        // commitNow attaches the fragment before onCreate returns, so webFragment is ready for
        // onBackPressed.
        ft.commitNow();
    }

    @Override
    public void onTitleReceived(String title) {
        titleBar.setTitle(title);
    }

    @Override
    public void onBackPressed() {
        // 按返回键先由WebView返回
        if (!webFragment.handleBackPress())
            super.onBackPressed();
    }
}
