/*
 * Hosts a web-based mini game in a WebView that fills the screen. start() packs a game id and URL
 * into a bundle and launches this activity. onCreate inflates the layout and builds a
 * CustomWebview wired to a PageClient and a ProgressChromeClient. It adds the view to the
 * container and loads the URL. Page script can call back into the app through the JsBridge object
 * registered as "hmNative" to open recharge or login. onDestroy detaches and destroys the WebView
 * and nulls the field, so a second teardown is skipped.
 */
package com.pelnotia.gamebox.ui.little_game;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.ui.little_game.custom.CustomWebview;
import com.pelnotia.gamebox.ui.little_game.custom.PageClient;
import com.pelnotia.gamebox.ui.little_game.custom.ProgressChromeClient;
import com.pelnotia.gamebox.ui.little_game.web.WebViewInitializer;
import com.pelnotia.gamebox.ui.user.RechargeActivity;
import com.pelnotia.gamebox.user.UserManager;

public class SmallGameActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout gameContainer;
    private CustomWebview webView;
    private PageClient webViewClient;
    private ProgressChromeClient webChromeClient;

    private void initWebView() {
        webView = new CustomWebview(this);
        WebViewInitializer.init(webView, this);
        webViewClient = new PageClient();
        webChromeClient = new ProgressChromeClient(this);

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        // Only the JsBridge methods marked @JavascriptInterface can be called from page script,
        // under the object name "hmNative".
        webView.addJavascriptInterface(new JsBridge(), "hmNative");

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        // The container lookup needs the layout inflated first, so initWebView must run after
        // setContentView in onCreate, or the cast view would be null.
        gameContainer = (LinearLayout) findViewById(R.id.ll_game_webview);
        gameContainer.addView(webView);
    }

    public static void start(int gameId, String url) {
        Bundle bundle = new Bundle();
        bundle.putInt("gameId", gameId);
        bundle.putString("url", url);
        CommonUtils.startActivityFromTop(SmallGameActivity.class, bundle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getIntExtra("gameId", -1);
        String url = getIntent().getStringExtra("url");
        setContentView(R.layout.activity_game);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        initWebView();

        findViewById(R.id.iv_back).setOnClickListener(this);
        // WebView.setWebContentsDebuggingEnabled exists only from API 19, and it is enabled here
        // only when the app is built debuggable.
        if (Build.VERSION.SDK_INT >= 19
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The view is removed from its parent before destroy, so it is no longer attached to
            // the window when its native resources are released.
            gameContainer.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // Exposed to the game page as "hmNative"
    public class JsBridge {

        @JavascriptInterface
        public void init(String tid, String uid) {
        }

        /**
         * WebView calls JavascriptInterface methods on a background thread, not the UI thread.
         */
        @JavascriptInterface
        public void showPay() {
            CommonUtils.startActivityFromTop(RechargeActivity.class);
        }

        @JavascriptInterface
        public void showLogin() {
            UserManager.toLogin();
        }
    }
}
