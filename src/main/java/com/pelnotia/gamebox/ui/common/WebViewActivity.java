/*
 * Hosts a WebViewFragment under a title bar with back, refresh and close buttons. The static
 * launch helpers check the URL and login state, then start this screen with title, url and
 * isShowTitle extras. onCreate and initViews read those extras to build the page, and page titles
 * reported by the fragment replace the initial title.
 */
package com.pelnotia.gamebox.ui.common;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.user.UserManager;

/**
 * 网页
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener, WebViewFragment.TitleListener {
    private WebViewFragment webFragment;
    private TextView titleView;

    private void initViews() {
        titleView = (TextView) findView(R.id.tv_title);

        titleView.setText(getIntent().getStringExtra("title"));
        // The fragment is built from the url extra and placed in box_web; it reports page titles
        // back through onTitleReceived.
        webFragment = WebViewFragment.newInstance(getIntent().getStringExtra("url"));
        webFragment.setTitleListener(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.box_web, webFragment);
        transaction.commit();
    }

    public static void openUrl(String url) {
        launch(null, url, true, false);
    }

    public static void openUrlWithTitle(String title, String url) {
        launch(title, url, true, false);
    }

    /**
     * 打开网页
     *
     * @param needLogin 打开web页面是否需要检测登录
     */
    public static void launch(String title, String url, boolean isShowTitle, boolean needLogin) {
        if (CommonUtils.isEmpty(url))
            return;
        if (!url.startsWith("http"))
            url = "http://" + url;
        // When login is required and the user is a guest, the login flow opens instead and the
        // page is not launched.
        if (needLogin && !UserManager.isLoggedIn()) {
            UserManager.toLogin();
            return;
        }
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        args.putBoolean("isShowTitle", isShowTitle);
        CommonUtils.startActivityFromTop(WebViewActivity.class, args);
    }

    @Override
    public void onTitleReceived(String title) {
        if (titleView != null)
            titleView.setText(title);
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the back press first; the activity only closes when handleBackPress
        // returns false.
        if (!webFragment.handleBackPress())
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // The back button reuses onBackPressed, so it follows the same rule.
                onBackPressed();
                break;
            case R.id.iv_refresh:
                webFragment.reload();
                break;
            case R.id.iv_close:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web_view);
        // isShowTitle defaults to true when the extra is absent. When it is false, the title bar
        // is hidden and the status bar is turned white.
        if (getIntent().getBooleanExtra("isShowTitle", true))
            initStatusBarView(findView(R.id.status_bar));
        else {
            hideView(R.id.box_title);
            setStatusBarColor(Color.WHITE);
        }
        initViews();
    }
}
