/*
 * Hosts a web page in a WebView and exposes a JavaScript bridge named "gamebox" through which the
 * page can open app screens, start payments, share, copy text and ask for the login token. The
 * argument url is built into a full address by buildUrl, which adds a promote id and, when logged
 * in, the token and user id. The page host recorded in ViewClient.onPageStarted is compared with
 * the host of url before JsBridge hands out the token. Payment results come back through EventBus
 * and are sent to the page by callJs as a javascript: call. Images are blocked while a page loads
 * and unblocked when it finishes, and a long press on an image saves it to the gallery.
 */
package com.pelnotia.gamebox.ui.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.BitmapUtils;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.base.util.GsonUtils;
import com.pelnotia.gamebox.base.util.Logger;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.bean.MineralPowerProgressInfo;
import com.pelnotia.gamebox.bean.ShareInfo;
import com.pelnotia.gamebox.event.CircleEvent;
import com.pelnotia.gamebox.event.VideoEvent;
import com.pelnotia.gamebox.helper.MineralPowerRepository;
import com.pelnotia.gamebox.helper.PayManager;
import com.pelnotia.gamebox.helper.PromoteIdProvider;
import com.pelnotia.gamebox.helper.RealnameRecognizer;
import com.pelnotia.gamebox.helper.ShareHelper;
import com.pelnotia.gamebox.helper.UrlHelper;
import com.pelnotia.gamebox.helper.VipRewardPresenter;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.ui.contact.ContactActivity;
import com.pelnotia.gamebox.ui.dialog.InputDialog;
import com.pelnotia.gamebox.ui.dialog.RewardDialog;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.ui.game.GameDetailActivity;
import com.pelnotia.gamebox.ui.topline.TopLineDetailActivity;

import java.nio.charset.StandardCharsets;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers create it with newInstance, may attach a TitleListener, and forward back presses to
 * handleBackPress.
 */
public class WebViewFragment extends BaseFragment {

    /**
     * The raw address from the arguments, without the added query parameters; loadUrl rebuilds
     * from it on a VideoEvent, and JsBridge.onLoginSuccess takes its host as the only one allowed
     * to get the token.
     */
    private String url;
    /**
     * Host of the page being shown, set as each page starts; the bridge gives the token only to
     * the host of url, which buildUrl already sends it to.
     */
    private volatile String pageHost;
    private static final String TAG = WebViewFragment.class.getSimpleName();

    /**
     * The promote id is always appended, while token and userId are appended only when
     * UserManager.isLoggedIn() is true at the moment of the call, so each loadUrl reflects the
     * current login state.
     */
    private String buildUrl(String url) {
        url = UrlHelper.appendQueryParam(url, "promote_id", PromoteIdProvider.getInstance().getPromoteId());
        if (UserManager.isLoggedIn()) {
            url = UrlHelper.appendQueryParam(url, "token", UserManager.getToken());
            url = UrlHelper.appendQueryParam(url, "userId", UserManager.getUserId());
        }
        return url;
    }


    /**
     * The url travels in the arguments Bundle under the key "url", so it is read back in
     * onViewCreated rather than kept in a constructor field.
     */
    public static WebViewFragment newInstance(String url) {
        Bundle data = new Bundle();
        data.putString("url", url);

        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(data);
        return fragment;
    }

    private WebView webView;
    private ProgressBar progressBar;
    private TitleListener listener;

    /**
     * WebView.reload repeats the last loaded address as it was, so it does not rerun buildUrl and
     * keeps whatever token was appended before.
     */
    public void reload() {
        webView.reload();
    }

    /**
     * Returns this so it can be chained after newInstance; only titles received after the listener
     * is set reach it.
     */
    public WebViewFragment setTitleListener(TitleListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Returning true consumes the back press while the WebView has history; false lets the host
     * close normally.
     */
    @Override
    public boolean handleBackPress() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The WebView and progress bar must be found before the settings, clients and listeners
        // below use them.
        webView = (WebView) findView(R.id.webview);
        progressBar = (ProgressBar) findView(R.id.pb_progress);
        // Registration happens before the arguments check, so the event handlers are active even
        // when no url is loaded.
        EventBusHelper.register(this);

        WebSettings settings = webView.getSettings();
        // Network images stay blocked until ViewClient.onPageFinished clears this flag, so page
        // text can render before images are fetched.
        settings.setBlockNetworkImage(true);

        // enable JavaScript
        settings.setJavaScriptEnabled(true);
        // enable Web Storage: localStorage, sessionStorage
        settings.setDomStorageEnabled(true);
        //Set whether the WebView has a zoom control through built-in zoom or not
        settings.setSupportZoom(true);
        //You can set the zoom factor of the platform by setting the size of the text. The default is 100
        settings.setTextZoom(100);
        //Set whether the built-in zoom mechanism is used.
        settings.setBuiltInZoomControls(false);
        //WebView can set the web page automatically enlarged, narrowed function. Web pages are not associated with the content, but with the size of the WebView
        //Whether the screen displayed by WebView fits the size of the screen
        settings.setUseWideViewPort(true);
        //Zoom the chart display of the object for a full view
        settings.setLoadWithOverviewMode(true);
        // set application cache max size 10M
        settings.setAppCacheMaxSize(10 * 1024 * 1024);
        settings.setAppCachePath(webView.getContext().getCacheDir().getAbsolutePath());
        // enable Application Caches
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // setMixedContentMode exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= 21) {
            //Allow passive http content (such as images) on https pages
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Pages reach these methods as window.gamebox; they run on a WebView background thread,
        // not the UI thread.
        webView.addJavascriptInterface(new JsBridge(), "gamebox");
        webView.setWebViewClient(new ViewClient());
        webView.setWebChromeClient(new ChromeClient());

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult result = webView.getHitTestResult();
                // Only plain images and linked images are saved; other hit types fall through and
                // the long press is left to the WebView.
                if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    final String extra = result.getExtra();
                    // The bitmap is downloaded off the UI thread, then the save and toast are
                    // posted back to the WebView's thread; a null bitmap means nothing is saved
                    // and no toast shows.
                    HttpRequest.submitConcurrent(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final Bitmap bitmap = BitmapUtils.loadUrlBitmap(extra);
                                if (bitmap != null) {
                                    webView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            String path = BitmapUtils.saveToGallery(getContext(), bitmap);
                                            if (path != null) {
                                                ToastUtils.showText(getString(R.string.save_success_to_path_, path));
                                            }
                                        }
                                    });
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // Returning false leaves the long press unconsumed, so the WebView's own handling
                // still runs.
                return false;
            }
        });

        // Without arguments url stays null and no page loads.
        if (getArguments() == null) {
            return;
        }
        url = getArguments().getString("url");

        loadUrl(url);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VideoEvent ev) {
        // Only what == 2 reloads; loading through loadUrl rather than reload reapplies buildUrl,
        // so a changed login state reaches the page.
        if (ev.what == 2) {
            loadUrl(url);
        }
    }

    //支付结果
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayEvent(CircleEvent ev) {

        // A what of 0 is reported to the page as 200; any other value goes through unchanged, e.g.
        // what = 3 produces javascript:onPayResult(3).
        if (ev.what == 0) {
            callJs("onPayResult", 200);
        } else {
            callJs("onPayResult", ev.what);
        }

    }

    /**
     * Logs the full built address, query parameters included, before loading it.
     */
    public void loadUrl(String url) {
        String last = buildUrl(url);
        Logger.info(TAG, "open url " + last);
        webView.loadUrl(last);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_web;
    }

    /**
     * Replaces the browser's own alert, confirm and prompt boxes with app dialogs; each returns
     * true and resolves the JsResult from a button, since the page's script waits until confirm or
     * cancel is called.
     */
    class ChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            TipDialog.Builder builder = TipDialog.newBuilder();
            builder.setContent(message);
            // The left button cancels and the right confirms, both for alert and for confirm.
            builder.setLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    result.cancel();
                }
            });
            builder.setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    result.confirm();
                }
            });
            builder.show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            TipDialog.Builder builder = TipDialog.newBuilder();
            builder.setContent(message);
            builder.setLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    result.cancel();
                }
            });
            builder.setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    result.confirm();
                }
            });
            builder.show();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
            InputDialog.InputDialogBuilder builder = InputDialog.builder();
            builder.setTitle(message);
            builder.setDefaultText(defaultValue);
            // Confirm returns the typed text to the page's prompt call; cancel makes the prompt
            // yield null.
            builder.setListener(new InputDialog.ResultListener() {
                @Override
                public boolean onConfirm(String text, EditText editText) {
                    result.confirm(text);
                    return true;
                }

                @Override
                public void onCancel() {
                    result.cancel();
                }
            });
            builder.build().showSelf();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // The bar is shown on every progress report, so a new navigation brings it back after
            // an earlier page hid it at 100.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
            if (progress == 100) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Empty or missing titles are dropped, so the listener keeps the last non-empty title.
            if (CommonUtils.isNotEmpty(title)) {
                if (listener != null) {
                    listener.onTitleReceived(title);
                }
            }
        }
    }

    class ViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Runs for every page start, including links followed inside the WebView, so pageHost
            // tracks the page currently loading.
            pageHost = Uri.parse(url).getHost();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Lifts the block set in onViewCreated once the page is done, and turns automatic
            // image loading back on if it was off.
            view.getSettings().setBlockNetworkImage(false);
            if (!view.getSettings().getLoadsImagesAutomatically()) {
                view.getSettings().setLoadsImagesAutomatically(true);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load rather than proceeding.
            handler.cancel();
        }

        /**
         * Both overloads defer to the default, which returns false, so links load inside this
         * WebView; this one only adds logging.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.infoFormat(TAG, "url:%s", url);

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    /**
     * Methods here are called from page script on a background thread; those that touch views
     * switch to the UI thread with runOnUiThread first.
     */
    class JsBridge {

        @JavascriptInterface
        public void close() {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        @JavascriptInterface
        public void copy(String txt) {
            StringUtils.copyToClipboard(txt);
        }

        @JavascriptInterface
        public String onLoginSuccess() {
            // The token is returned only when the current page's host equals the host of url; for
            // example url on host A with the page navigated to host B yields null.
            return TextUtils.equals(pageHost, Uri.parse(url).getHost()) ? UserManager.getToken() : null;
        }

        @JavascriptInterface
        public void gotoLogin() {
            UserManager.toLogin();
        }

        @JavascriptInterface
        public void seegame(int id) {
            GameDetailActivity.start(id);
        }

        @JavascriptInterface
        public void headline_report(int articleId, String reason, String remark) {
            // When requireLogin() is true the report is not opened and a not-logged-in toast is
            // shown; Certification, getContacts and reward follow the same rule.
            if (UserManager.requireLogin()) {
                ToastUtils.showResText(R.string.tip_unlogin);
                return;
            }
            ReportActivity.startTopLine(true, articleId, reason, remark);
        }

        @JavascriptInterface
        public void getJson(int result, String msg) {
            new VipRewardPresenter(getContext()).showReward(result, msg);
        }

        @JavascriptInterface
        public void gotoPage(String url) {
            UrlHelper.handleDeepLink(getContext(), url, false);
        }

        @JavascriptInterface
        public void shareArticle() {
            final Activity activity = getActivity();
            // Does nothing unless the host activity is a TopLineDetailActivity.
            if (activity instanceof TopLineDetailActivity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((TopLineDetailActivity) WebViewFragment.this.getActivity()).openShareDialog();
                    }
                });
            }
        }

        /**
         * @param flag 0 支付宝  1 微信
         * @param data 支付信息
         */
        @JavascriptInterface
        public void pay(int flag, String data) {
            // out_trade_no must exist for both flags, otherwise getString throws and the parse
            // error toast shows. Flag 0 passes the nested orderInfo string, flag 1 passes the
            // whole JSON object, and any other flag is ignored.
            try {
                JSONObject orderInfo = new JSONObject(data);
                String outTradeNo = orderInfo.getString("out_trade_no");
                if (flag == 0) {
                    PayManager.payWithAlipay(getActivity(), outTradeNo, orderInfo.getString("orderInfo"));
                } else if (flag == 1) {
                    PayManager.payWechat(getActivity(), outTradeNo, orderInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtils.showResText(R.string.parse_err);
            }
        }

        @JavascriptInterface
        public void Certification() {
            if (UserManager.requireLogin()) {
                ToastUtils.showResText(R.string.tip_unlogin);
                return;
            }
            new RealnameRecognizer().startRealnameRecognize();
        }

        @JavascriptInterface
        public void getContacts() {
            if (UserManager.requireLogin()) {
                ToastUtils.showResText(R.string.tip_unlogin);
                return;
            }
            CommonUtils.startActivityFromTop(ContactActivity.class);
        }

        @JavascriptInterface
        public void reward(int promoteId) {
            if (UserManager.requireLogin()) {
                ToastUtils.showResText(R.string.tip_unlogin);
                return;
            }
            new RewardDialog(promoteId).showSelf();
        }

        @JavascriptInterface
        public void share(final String data) {
            final Activity activity = getActivity();
            // The share is skipped when the activity is gone.
            if (CommonUtils.isActivityAlive(activity)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The page sends Base64 text that decodes to UTF-8 JSON for a ShareInfo;
                        // if parsing yields null nothing is shared, and isDirectShare is forced to
                        // true before sharing.
                        String json = new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
                        ShareInfo shareInfo = GsonUtils.fromJson(json, ShareInfo.class);
                        if (shareInfo != null) {
                            shareInfo.isDirectShare = true;
                            ShareHelper.shareWithImage(shareInfo);
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void showMineralPowerTip(String data) {
            // The raw string is wrapped as an ApiResponse and the "mineral" entry is parsed into
            // progress info for the repository.
            ApiResponse response = new ApiResponse(data);
            MineralPowerProgressInfo progress = response.parseData(MineralPowerProgressInfo.class, "mineral");
            MineralPowerRepository.getInstance().handleProgress(progress);
        }
    }

    private void callJs(final String funcName, final Object... args) {
        // Posted to the WebView's thread because evaluateJavascript must run there, while EventBus
        // handlers or other callers may be elsewhere.
        webView.post(new Runnable() {
            @Override
            public void run() {
                StringBuilder buffer = new StringBuilder();
                buffer.append("javascript:").append(funcName).append("(");
                // Arguments are joined with commas through their toString form, without quotes, so
                // numbers pass as literals while strings would appear as bare words;
                // callJs("onPayResult", 200) builds javascript:onPayResult(200).
                if (args != null && args.length > 0) {
                    for (int i = 0; i < args.length; i++) {
                        buffer.append(args[i]);
                        if (i != args.length - 1) {
                            buffer.append(",");
                        }
                    }
                }
                buffer.append(")");
                Logger.info(TAG, "callJsInterface " + buffer.toString());
                webView.evaluateJavascript(buffer.toString(), null);
            }
        });
    }

    /**
     * Receives each non-empty page title reported by ChromeClient.onReceivedTitle.
     */
    public interface TitleListener {
        void onTitleReceived(String title);
    }
}
