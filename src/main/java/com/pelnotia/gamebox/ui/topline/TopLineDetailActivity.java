/*
 * Web page screen for a single headline that adds a share action and a delayed read report. The
 * static launchers normalise the URL and pack the share fields into intent extras, which onCreate
 * copies into fields for the share dialog. onResume and onPause run a 10-second countdown that
 * survives pauses. The read report is posted on the handler only while the screen is resumed, and
 * each pause subtracts the time already spent visible.
 */
package com.pelnotia.gamebox.ui.topline;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.helper.MineralPowerRepository;
import com.pelnotia.gamebox.ui.common.ShareFragment;
import com.pelnotia.gamebox.ui.common.WebViewActivity;

import cn.sharesdk.framework.Platform;

public class TopLineDetailActivity extends WebViewActivity {
    private Handler handler = new Handler();
    /**
     * remainingTime is the visible time still needed before the read report, and -1 means the
     * report has already been posted. pauseTime holds the moment the current countdown started.
     */
    private long pauseTime, remainingTime = 10000L;

    private ShareFragment shareFragment;
    private String shareTitle, shareContent, shareImage, shareUrl;
    private int articleId;

    public static void launchWithArticle(String url, String shareUrl, int articleId, String title, String content, String img) {
        if (CommonUtils.isEmpty(url)) {
            return;
        }

        if (!url.startsWith("http")) {
            url = "http://" + url;
        }

        Bundle data = new Bundle();
        // Both URLs get the article id as a query string, so id 42 appends "?articleId=42".
        data.putString("shareUrl", shareUrl + "?articleId=" + articleId);
        data.putString("url", url + "?articleId=" + articleId);
        data.putString("title", title);
        data.putString("content", content);
        data.putString("imgUrl", img);
        data.putInt("articleId", articleId);
        CommonUtils.startActivityFromTop(TopLineDetailActivity.class, data);
    }

    public static void launchWithUrl(String url, String shareUrl, String title, String content, String img) {
        if (CommonUtils.isEmpty(url)) {
            return;
        }

        if (!url.startsWith("http")) {
            url = "http://" + url;
        }

        // No article id extra is stored, so onCreate reads -1.
        Bundle data = new Bundle();
        data.putString("shareUrl", shareUrl);
        data.putString("url", url);
        data.putString("title", title);
        data.putString("content", content);
        data.putString("imgUrl", img);
        CommonUtils.startActivityFromTop(TopLineDetailActivity.class, data);
    }

    public void openShareDialog() {
        // Nothing opens without a share URL. The fragment is built once and reused, so later calls
        // show it with the values from the first call.
        if (CommonUtils.isNotEmpty(shareUrl)) {
            if (shareFragment == null) {
                ShareFragment.Builder builder = ShareFragment.newBuilder();
                builder.setShareType(Platform.SHARE_WEBPAGE);
                builder.setUrl(shareUrl);
                builder.setTitle(shareTitle);
                builder.setText(shareContent);
                builder.setImageUrl(shareImage);
                shareFragment = builder.build();
                shareFragment.setShareListener(new ShareFragment.ShareListener() {
                    @Override
                    public void onShared() {
                        // A completed share reports the article id to the repository.
                        MineralPowerRepository.getInstance().requestShareHeadline(articleId);
                    }
                });
            }

            shareFragment.showSelf();
        }
    }

    @Override
    public void onClick(View v) {
        // The close button acts as the share button; onCreate swaps its icon.
        if (v.getId() == R.id.iv_close) {
            openShareDialog();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ImageView) findView(R.id.iv_close)).setImageResource(R.drawable.ic_share_orange);
        invisibleView(R.id.tv_title);
        hideView(R.id.iv_refresh);
        shareUrl = getIntent().getStringExtra("shareUrl");
        shareTitle = getIntent().getStringExtra("title");
        shareContent = getIntent().getStringExtra("content");
        shareImage = getIntent().getStringExtra("imgUrl");
        // Stays -1 when the screen was started through launchWithUrl.
        articleId = getIntent().getIntExtra("articleId", -1);
    }

    private void scheduleReport(long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MineralPowerRepository.getInstance().requestReadHeadline(articleId);
            }
        }, delay);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending read report so it cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
        long now = System.currentTimeMillis();
        // Elapsed visible time is now - pauseTime. For example, resumed with 10000 ms left and
        // paused after 4000 ms leaves 6000. A later visit lasting 7000 ms exceeds those 6000, so
        // the report has fired, and -1 stops any rescheduling.
        if (now - pauseTime < remainingTime) {
            remainingTime -= now - pauseTime;
        } else {
            remainingTime = -1;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first so a resume never stacks a second pending report.
        handler.removeCallbacksAndMessages(null);
        // After the report fires, remainingTime stays -1 and pauseTime is not reset, so onPause
        // keeps it at -1.
        if (remainingTime > 0) {
            pauseTime = System.currentTimeMillis();
            scheduleReport(remainingTime);
        }
    }

    @Override
    public void initStatusBarView(View statusBar) {

    }
}
