package com.pelnotia.gamebox.ui.little_game.custom;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PageClient extends WebViewClient {
    private PageCallback pageCallback;
    private ProgressChromeClient.ProgressListener progressListener;

    public void setProgressListener(ProgressChromeClient.ProgressListener listener) {
        this.progressListener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (progressListener != null) {
            progressListener.hideProgress();
        }
        if (pageCallback != null) {
            pageCallback.onPageFinished();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (progressListener != null) {
            progressListener.showProgress();
        }
        if (pageCallback != null) {
            pageCallback.onPageStarted(url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load the URL itself.
        if (url == null) {
            return false;
        }

        try {
            Log.d("____", "shouldOverrideUrlLoading" + url);
            // Hand taobao links over to an external app
            if (url.startsWith("taobao://")) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // startActivity throws when no installed app handles the scheme. The catch then
                // returns false, so the WebView tries to load the link itself.
                view.getContext().startActivity(i);
                return true;
            }

        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * The abstract callback receives the started URL and a bare finished notice, after the
     * progress listener has been updated.
     */
    public static abstract class PageCallback{

        public abstract void onPageStarted(String url);

        public abstract void onPageFinished();
    }
}
