/*
 * A WebChromeClient that forwards load progress to a ProgressListener and page titles to a
 * TitleListener, each only when set. ProgressListener is the contract CustomWebview implements to
 * show, hide and fill its bar.
 */
package com.pelnotia.gamebox.ui.little_game.custom;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ProgressChromeClient extends WebChromeClient {
    private TitleListener titleListener;
    private ProgressListener progressListener;

    /**
     * The private no-arg constructor makes callers use the Context constructor.
     */
    private ProgressChromeClient(){}

    public ProgressChromeClient(Context context) {
        super();
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // newProgress is WebView's 0–100 load percentage, passed on unchanged to the bar.
        if (progressListener != null) {
            progressListener.setProgress(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if(titleListener != null){
            titleListener.onTitleChanged(title);
        }
    }

    public interface ProgressListener {
        void hideProgress();
        void showProgress();
        void setProgress(int newProgress);
    }

    public  interface TitleListener{
        void onTitleChanged(String newTitle);
    }
}
