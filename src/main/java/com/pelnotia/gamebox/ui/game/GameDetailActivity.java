/*
 * Game detail screen that loads one game by id and shows its header, cover or video, and four
 * tabbed pages: details, gifts, comments and articles. onCreate validates the id, builds the views
 * and tabs, then starts a detail request (1028) and a server-list request (1376); a collect toggle
 * uses request 1023. All results come back through onRequestSuccess, which sorts them by request
 * id. Most handlers depend on gameInfo, which stays null until request 1028 succeeds. A collapsing
 * ScrollableLayout drives the title fade and icon swaps through scrollProgress. The video's
 * fullscreen toggle switches the requested orientation and resizes the header and player.
 */
package com.pelnotia.gamebox.ui.game;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.base.BaseFragment;
import com.pelnotia.gamebox.base.common.TabPagerAdapter;
import com.pelnotia.gamebox.base.http.ApiResponse;
import okhttp3.Call;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.GameDetailInfo;
import com.pelnotia.gamebox.bean.GameServerInfo;
import com.pelnotia.gamebox.helper.MineralPowerRepository;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.ui.common.ShareFragment;
import com.pelnotia.gamebox.ui.little_game.SmallGameActivity;
import com.pelnotia.gamebox.view.DownloadButton;
import com.pelnotia.gamebox.view.ViewProvider;
import com.pelnotia.gamebox.view.smartTabLayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.OnScrollChangedListener;
import ru.noties.scrollable.ScrollableLayout;

public class GameDetailActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ImageView shareButton;
    private ImageView collectButton;
    private ImageView backButton;
    private DownloadButton downloadButton;
    private Button tryButton;
    private View titleBg;
    private TextView titleText;
    private ViewPager viewPager;

    private GameDetailInfo gameInfo;
    private ShareFragment shareFragment;
    /**
     * Ratio computed in the scroll listener, used for title alpha and for choosing icons; icons
     * change only at exactly 0 or 1.
     */
    private float scrollProgress;
    private VideoView videoView;
    private BaseFragment currentFragment;

    /**
     * Page order must match the titles list in initViews: details, gifts, comments, articles.
     * getCurrentFragmentView and onPageSelected index into it by pager position.
     */
    private final List<Fragment> fragments = new ArrayList<>(3);
    private GameDetailInfoFragment infoFragment;
    private GameDetailCommentFragment commentFragment;
    private GameDetailGiftFragment giftFragment;
    private GameConsultingFragment consultingFragment;


    public static void start(int gameId) {
        Bundle args = new Bundle();
        args.putInt("gameId", gameId);
        CommonUtils.startActivityFromTop(GameDetailActivity.class, args);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_game_detail);
        setStatusBarColor(Color.WHITE);
        // The id may arrive as an int extra or, from other launchers, as a string extra; a missing
        // or unparsable value becomes -1.
        int gameId = getIntent().getIntExtra("gameId", -1);
        if (gameId <= 0) {
            gameId = StringUtils.parseIntOrDefault(getIntent().getStringExtra("gameId"), -1);
        }
        if (gameId <= 0) {
            gameId = StringUtils.parseIntOrDefault(getIntent().getStringExtra("gameId"), -1);
        }
        // Any id of 0 or less ends the screen before views are set up or requests are sent.
        if (gameId <= 0) {
            ToastUtils.showResText(R.string.tip_data_error);
            finish();
            return;
        }
        // Views and fragments must exist before loading, since the response handlers bind into
        // them.
        initViews(gameId);
        loadGameData(gameId);
    }

    private void initViews(int gameId) {
        backButton = (ImageView) findViewAndClick(R.id.iv_back, this);
        shareButton = (ImageView) findViewAndClick(R.id.iv_share, this);
        collectButton = (ImageView) findViewAndClick(R.id.iv_collect, this);

        titleBg = findView(R.id.title_bg);
        titleText = findView(R.id.tv_title);
        downloadButton = findView(R.id.dbtn_download);
        tryButton = findView(R.id.btn_try);

        final ScrollableLayout scrollableLayout = findView(R.id.scrollable_layout);
        scrollableLayout.addOnScrollChangedListener(new OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int minY, int currentY, int maxY) {
                // Takes the ratio of the first callback argument to maxY, so 0 leaves the title
                // bar transparent and 1 makes it fully opaque.
                scrollProgress = (float) minY / maxY;
                if (scrollProgress == 1f) {
                    shareButton.setImageResource(R.drawable.ic_share_orange);
                    backButton.setImageResource(R.drawable.ic_left_arrow);
                    if (gameInfo != null) {
                        // A collected game keeps its collected icon at every scroll position; only
                        // the uncollected icon switches between orange and plain.
                        if (gameInfo.is_collect != 1) {
                            collectButton.setImageResource(R.drawable.ic_collect_orange);
                        }
                    }
                } else if (scrollProgress == 0f) {
                    shareButton.setImageResource(R.drawable.ic_share);
                    backButton.setImageResource(R.drawable.ic_left_arrow_white);
                    if (gameInfo != null) {
                        if (gameInfo.is_collect != 1) {
                            collectButton.setImageResource(R.drawable.ic_collect);
                        }
                    }
                }
                titleText.setAlpha(scrollProgress);
                titleBg.setAlpha(scrollProgress);
            }
        });
        // Posted so the header has been measured. The scroll range is the header height minus the
        // title bar height, so the bar stays on screen when the header collapses; a 600 px header
        // with a 150 px bar gives 450.
        scrollableLayout.post(new Runnable() {
            @Override
            public void run() {
                View header = findView(R.id.box_header);
                int scrollableHeight = header.getHeight() - getResources().getDimensionPixelOffset(R.dimen.title_bar_height);
                scrollableLayout.setMaxScrollY(scrollableHeight);
            }
        });

        // The outer layout passes vertical scrolling on to the current page only when that page's
        // view can still scroll; with no view yet it reports false.
        scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {
                View childRecyclerView = getCurrentFragmentView();
                if (childRecyclerView == null) {
                    return false;
                }
                return childRecyclerView.canScrollVertically(direction);
            }
        });


        viewPager = findView(R.id.viewpager);
        final SmartTabLayout smartTabLayout = findView(R.id.smart_tab);
        List<String> titles = new ArrayList<>(4);
        infoFragment = new GameDetailInfoFragment();
        commentFragment = GameDetailCommentFragment.newInstance(gameId);
        giftFragment = GameDetailGiftFragment.newInstance(gameId);
        consultingFragment = GameConsultingFragment.newInstance(gameId);
        // The comment page gets the outer layout so it can work with the collapsing header.
        commentFragment.bindScrollableLayout(scrollableLayout);
        fragments.add(infoFragment);
        fragments.add(giftFragment);
        fragments.add(commentFragment);
        fragments.add(consultingFragment);

        titles.add(getString(R.string.detail));
        titles.add(getString(R.string.gift));
        titles.add(getString(R.string.comment));
        titles.add(getString(R.string.consulting));

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.setFragments(fragments);
        adapter.setTitles(titles);
        // Four pages with a limit of 4 keeps every page alive while swiping, so their loaded data
        // and scroll positions are not lost.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);
        smartTabLayout.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
    }

    private void bindGameInfo() {
        setViewValue(R.id.tv_title, gameInfo.game_name);
        setViewValue(R.id.iv_cover, gameInfo.detail_cover);
        setViewValue(R.id.iv_icon, gameInfo.icon);
        setViewValue(R.id.tv_game_name, gameInfo.game_name);
        if (CommonUtils.isEmpty(gameInfo.dev_name)) {
            hideView(R.id.tv_maker);
        } else {
            setViewValue(R.id.tv_maker, getString(R.string.dev_name_x, gameInfo.dev_name));
        }
        setViewValue(R.id.tv_down_num, getString(R.string.down_num_x, gameInfo.dow_num + ""));
        setViewValue(R.id.tv_game_score, gameInfo.game_score);
        setViewValue(R.id.tv_from, gameInfo.from);

        initVideo();
        // Games with sdk_version 3 get a try button that opens the small-game screen, but only
        // when game_url is set; every other value gets the download button.
        if (gameInfo.sdk_version == 3) {
            tryButton.setVisibility(View.VISIBLE);
            tryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (gameInfo.game_url != null)
                        SmallGameActivity.start(gameInfo.id, gameInfo.game_url);
                }
            });
            downloadButton.setVisibility(View.GONE);
        } else {
            tryButton.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.bindGameInfo(gameInfo);
        }

        // Called after binding so the icon matches the loaded is_collect value and the current
        // scroll state.
        updateCollectIcon();
        // The info page receives the big-picture container and the details only once request 1028
        // has succeeded.
        if (infoFragment !=  null) {
            infoFragment.bindPicViews(findView(R.id.box_big_pic));
            infoFragment.setGameDetail(gameInfo);
        }
    }

    /**
     * The collected icon takes priority; otherwise orange is used only when fully scrolled, the
     * same rule the scroll listener applies.
     */
    private void updateCollectIcon() {
        if (gameInfo.is_collect == 1) {
            collectButton.setImageResource(R.drawable.ic_collected);
        } else if (scrollProgress == 1f) {
            collectButton.setImageResource(R.drawable.ic_collect_orange);
        } else {
            collectButton.setImageResource(R.drawable.ic_collect);
        }
    }

    private void loadGameData(int gameId) {
        HttpRequest requestHelper = getRequestHelper();
        requestHelper.setAppPhpPath("game/get_game_detail");
        requestHelper.setRequestId(1028);
        // Only the detail request shows the loading view; the server list loads in the background
        // and may finish in either order.
        requestHelper.setLoadingView(showLoading());
        requestHelper.addParam("is_no_login", 1);
        requestHelper.addParam("game_id", gameId);
        requestHelper.execute(this);

        // 获取游戏开服信息
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("server/get_game_server_lists");
        request.setRequestId(1376);
        request.addParam("game_id", gameId);
        request.execute(this);
    }

    @Override
    public void onRequestSuccess(int rid, ApiResponse response, Call callback) {
        switch (rid) {
            case 1028:
                // A response that can't be parsed ends the screen, because every other handler
                // expects gameInfo to be set.
                gameInfo = response.parseData(GameDetailInfo.class);
                if (gameInfo == null) {
                    ToastUtils.showResText(R.string.tip_data_error);
                    finish();
                }
                else bindGameInfo();
                break;
            case 1023:
                // Re-enabled here and in onRequestError, after onClick disabled it, so a second
                // toggle can't be sent while one is pending. On success is_collect is flipped
                // locally with no refetch, and a toast is shown only when the game becomes
                // collected.
                collectButton.setEnabled(true);
                if (gameInfo.is_collect == 1) {
                    gameInfo.is_collect = 0;
                } else {
                    gameInfo.is_collect = 1;
                    ToastUtils.showResText(R.string.collecte_success);
                }
                updateCollectIcon();
                break;
            case 1376:
                // The server list is handed to the info page, which shows the open-server details.
                List<GameServerInfo> servers = response.parseList(GameServerInfo.class);
                showServers(servers);
                break;
        }
    }

    @Override
    public void onRequestError(int rid, ApiResponse response, Call callback, Exception e) {
        // Base handling runs for every failure; the collect request additionally needs its button
        // enabled again.
        super.onRequestError(rid, response, callback, e);
        switch (rid) {
            case 1023:
                collectButton.setEnabled(true);
                break;
        }
    }

    public void showServers(List<GameServerInfo> servers) {
        infoFragment.showOpenServer(servers);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pausing on stop keeps playback from going on while the screen is hidden; videoView is
        // set only when the game has a video.
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            // The player is released only when it was created in initVideo.
            videoView.release();
        }
    }

    @Override
    public void onBackPressed() {
        // The info page may use the back press first; then a landscape video leaves fullscreen
        // instead of closing the screen.
        if (infoFragment !=  null && infoFragment.handleBackPress()) {
            return;
        }
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            exitFullscreen();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_share:
                if (gameInfo == null) {
                    return;
                }
                // The share sheet is built once from the loaded info and reused on later taps.
                if (shareFragment == null) {
                    ShareFragment.Builder builder = ShareFragment.newBuilder();
                    builder.setShareType(Platform.SHARE_WEBPAGE);
                    builder.setUrl(gameInfo.share_url);
                    builder.setTitle(gameInfo.game_name);
                    builder.setText(gameInfo.introduction);
                    builder.setImageUrl(gameInfo.icon);
                    shareFragment = builder.build();
                    shareFragment.setShareListener(new ShareFragment.ShareListener() {

                        @Override
                        public void onShared() {
                            // Each completed share reports the game id through
                            // MineralPowerRepository.
                            MineralPowerRepository.getInstance().requestShareGame(gameInfo.id);
                        }
                    });
                }
                shareFragment.showSelf();
                break;
            case R.id.iv_collect:
                // A true result from requireLogin is treated as no user being logged in, so the
                // toggle stops here.
                if (UserManager.requireLogin()) {
                    ToastUtils.showResText(R.string.tip_unlogin);
                    return;
                }
                if (gameInfo == null) {
                    return;
                }
                collectButton.setEnabled(false);
                HttpRequest request = getRequestHelper();
                request.setAppPhpPath("game/collect_game");
                request.setRequestId(1023);
                request.setShowLoading(false);
                request.addParam("game_id", gameInfo.id);
                // Sends the opposite of the current state, so an uncollected game is sent 1 and a
                // collected one 0.
                request.addParam("status", gameInfo.is_collect == 1 ? 0 : 1);    // 收藏操作：0取消收藏 1收藏
                request.execute(this);
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (videoView != null) {
            // Updates the player's fullscreen icon to match the new orientation.
            videoView.getVideoControls().setFullScreenIcon(newConfig.orientation);
        }
    }

    public void initVideo() {
        // Only the first video URL is used; when there is none the static cover stays visible and
        // videoView stays null.
        final String videoPath = gameInfo.video.size() > 0 ? gameInfo.video.get(0) : null;
        if (videoPath != null) {
            videoView = findView(R.id.box_game_video);
            int screenWidth = ViewUtils.getScreenWidth();
            // Height is width × 9 / 16, truncated; a 1080 px wide screen gives a 607 px tall
            // player.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth, (int) ((double) screenWidth / 16 * 9));
            videoView.setLayoutParams(lp);
            final ScrollableLayout scrollableLayout = findView(R.id.scrollable_layout);
            videoView.getVideoControls().setFullscreenListener(new com.devbrackets.android.exomedia.listener.FullscreenListener() {
                @Override
                public void toggle() {
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        // The outer layout gets self-update scrolling while fullscreen is on, and
                        // it is switched off again after leaving fullscreen.
                        scrollableLayout.setSelfUpdateScroll(true);
                        enterFullscreen();
                    } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        exitFullscreen();
                        scrollableLayout.setSelfUpdateScroll(false);
                    }
                }
            });
            videoView.setVideoURI(Uri.parse(videoPath));
            videoView.setVisibility(View.VISIBLE);
            VImageView imageView = findView(R.id.iv_cover);
            // The player takes the cover image's place in the header.
            imageView.setVisibility(View.GONE);
        }
    }

    private void enterFullscreen() {
        // The header is stretched to the full window on a black background, and the title bar is
        // hidden below, so only the video shows.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentPaddingForStatusBar(false);
        LinearLayout header = findView(R.id.box_header);
        ViewGroup.LayoutParams params = header.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        header.setLayoutParams(params);
        header.setBackgroundColor(Color.BLACK);
        // 横屏时视频全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int screenWidth = ViewUtils.getScreenWidth();
        // Width is the measured width × 16 / 9 with that width as the height; 1080 gives a 1920 ×
        // 1080 player.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) ((double) screenWidth / 9 * 16), screenWidth);
        videoView.setLayoutParams(lp);
        findView(R.id.box_title).setVisibility(View.GONE);
    }

    private void exitFullscreen() {
        // Undoes each change of enterFullscreen: portrait, status bar padding, a wrap-content
        // white header, a visible title bar.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentPaddingForStatusBar(true);
        LinearLayout header = findView(R.id.box_header);
        ViewGroup.LayoutParams params = header.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        header.setLayoutParams(params);
        header.setBackgroundColor(Color.WHITE);
        // 退出全屏，显示状态栏
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final int screenWidth = ViewUtils.getScreenWidth();
        // Restores the same 16:9 portrait size used in initVideo.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth, (int) ((double) screenWidth / 16 * 9));
        videoView.setLayoutParams(lp);
        findView(R.id.box_title).setVisibility(View.VISIBLE);
    }



    // 获取当前fragment下的recyclerview
    private View getCurrentFragmentView() {
        Fragment fragment = fragments.get(viewPager.getCurrentItem());
        View view;
        // Pages that implement ViewProvider give their inner scrollable view; the rest fall back
        // to their root view, which is null until the page's view exists.
        if (fragment instanceof ViewProvider) {
            view = ((ViewProvider) fragment).getScrollableView();
        } else {
            view = fragment.getView();
        }
        return view;
    }

    /**
     * Required by the listener interface; only onPageSelected is used.
     */
    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageSelected(int i) {
        // The page being left gets onFirstVisible before the new page becomes current.
        if (currentFragment != null) {
            currentFragment.onFirstVisible();
        }

        if (fragments != null) {
            // Each selected page gets onRefresh; for the article page this loads data only the
            // first time.
            currentFragment = (BaseFragment) fragments.get(i);
            currentFragment.onRefresh();
        }
    }
}
