/*
 * A WebView that owns a thin horizontal ProgressBar as a child and implements ProgressListener so
 * its clients can drive that bar. Passing a PageClient or ProgressChromeClient to the setters
 * registers this view as their listener. Page start then shows the bar, page finish hides it, and
 * progress changes set its value.
 */
package com.pelnotia.gamebox.ui.little_game.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelnotia.gamebox.R;

public class CustomWebview extends WebView implements ProgressChromeClient.ProgressListener {

    private ProgressBar progressBar;

    public CustomWebview(Context context) {
        super(context);
        initProgressBar(context);
    }

    private void initProgressBar(Context context) {
        // The horizontal style gives a determinate bar that setProgress can fill. Its height is 8
        // raw pixels, because LayoutParams sizes are in px.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 8);
        progressBar.setLayoutParams(params);

        Drawable drawable = getResources().getDrawable(R.drawable.progress_bar);
        progressBar.setProgressDrawable(drawable);
        // The bar stays hidden until the first page start calls showProgress.
        progressBar.setVisibility(GONE);
        addView(progressBar);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(VISIBLE);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void setProgress(int newProgress) {
        progressBar.setProgress(newProgress);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        super.setWebChromeClient(client);
        // Any other WebChromeClient is still installed, but the bar then never receives progress
        // updates.
        if (client instanceof ProgressChromeClient) {
            ((ProgressChromeClient) client).setProgressListener(this);
        }
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
        // As with the chrome client, only a PageClient gets this view as its listener; other
        // clients leave the bar hidden.
        if (client instanceof PageClient) {
            ((PageClient) client).setProgressListener(this);
        }
    }
}
