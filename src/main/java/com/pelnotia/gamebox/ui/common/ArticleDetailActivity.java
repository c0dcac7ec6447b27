/*
 * Displays a game article. The "id" extra is sent to article/show_game_article, the returned URL
 * loads into an embedded WebViewFragment, the cover is set, and the article's game fills a header
 * with a download button. The page title reported by the web fragment goes to the title view, and
 * the title bar fades in as the content scrolls. A missing id or missing game data shows an error
 * toast and closes the screen.
 */
package com.pelnotia.gamebox.ui.common;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import okhttp3.Call;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.bean.ArticleInfo;
import com.pelnotia.gamebox.bean.GameInfo;
import com.pelnotia.gamebox.view.DownloadButton;
import com.pelnotia.gamebox.view.ScrollViewEx;

/**
 * <br> ClassName:   ArticleDetailActivity
 * <br> Description: 游戏相关的公告通知等文章
 */
public class ArticleDetailActivity extends BaseActivity implements WebViewFragment.TitleListener {
    private WebViewFragment webFragment;
    private TextView titleView;
    private View titleBar;
    private GameInfo gameInfo;
    private float titleThreshold;

    @Override
    public void onTitleReceived(String title) {
        if (titleView != null)
            titleView.setText(title);
    }

    /**
     * Runs after the article arrives. An article without game_info closes the whole screen instead
     * of showing the article alone.
     */
    private void bindGameInfo() {
        if (gameInfo == null) {
            ToastUtils.showResText(R.string.tip_data_error);
            finish();
            return;
        }
        setViewValue(R.id.iv_icon, gameInfo.icon);
        setViewValue(R.id.tv_game_name, gameInfo.game_name);
        setViewValue(R.id.tv_scores, String.valueOf(gameInfo.game_score));

        DownloadButton button = findView(R.id.dbtn_download);
        button.bindGameInfo(gameInfo);
    }

    private void loadArticle() {
        // A missing extra yields the default -1, so both missing and non-positive ids are
        // rejected.
        int articleId = getIntent().getIntExtra("id", -1);
        if (articleId <= 0) {
            ToastUtils.showResText(R.string.tip_data_error);
            finish();
            return;
        }
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("article/show_game_article");
        request.setRequestId(1031);
        request.setLoadingView(showLoading());
        request.addParam("id", articleId);
        request.execute(this);
    }

    private void initViews() {
        webFragment = new WebViewFragment();
        webFragment.setTitleListener(this);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.box_web, webFragment);
        // commitNow attaches the fragment synchronously, before loadArticle sends the request
        // whose response calls webFragment.loadUrl.
        ft.commitNow();

        titleBar = findView(R.id.title_bg);
        titleView = findView(R.id.tv_title);
        ScrollViewEx scrollView = findView(R.id.box_content);
        // The fade distance is the screen width.
        titleThreshold = ViewUtils.screenWidth;
        scrollView.setOnScollChangedListener(new ScrollViewEx.OnScrollListener() {
            @Override
            public void onScrolled(ScrollViewEx sv, int x, int y, int oldx, int oldy) {
                // Alpha rises linearly as y / threshold below the threshold and is 1 at or beyond
                // it. With a 1080-pixel threshold, y = 0 gives 0, y = 540 gives 0.5 and y = 1200
                // gives 1.
                float scale = y >= titleThreshold ? 1 : 1 - (titleThreshold - y) / titleThreshold;
                titleBar.setAlpha(scale);
                titleView.setAlpha(scale);
            }
        });
    }

    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_article_detail);
        initStatusBarView(findView(R.id.status_bar));
        initViews();
        loadArticle();
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        // Only request 1031 is handled. A response that parses to no article leaves the screen
        // unchanged.
        if (requestId == 1031) {
            // 文章信息
            ArticleInfo articleInfo = response.parseData(ArticleInfo.class);
            if (articleInfo == null) return;
            setViewValue(R.id.iv_cover, articleInfo.cover);
            webFragment.loadUrl(articleInfo.url);

            // 文章对应游戏信息
            gameInfo = articleInfo.game_info;
            bindGameInfo();
        }
    }
}
