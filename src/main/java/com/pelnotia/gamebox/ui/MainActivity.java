/*
 * Hosts the app's five-tab home screen, in which a ViewPager of fragments and a CheckGroup of tab
 * buttons keep each other in sync. After login it asks the server for a first-login reward, a
 * real-name reward, a pop-up notice and the ad configuration, all through the shared HttpRequest
 * helper, and routes each reply by its numeric request id in onRequestSuccess and onRequestError.
 * Static starters build intents whose showTab, areaId and circleId extras are read in initViews
 * and onNewIntent. Broadcast receivers are registered in onCreate and unregistered in onDestroy.
 * currentFragment tracks which page gets the page start, end and refresh callbacks.
 */
package com.pelnotia.gamebox.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.widget.CompoundButton;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.account.AppCache;
import com.pelnotia.gamebox.account.UserCache;
import com.pelnotia.gamebox.ad.AdCallback;
import com.pelnotia.gamebox.ad.AdSdk;
import com.pelnotia.gamebox.base.ActivityStack;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.base.BaseFragment;
import com.pelnotia.gamebox.base.common.TabPagerAdapter;
import com.pelnotia.gamebox.base.lifecycle.ActivityLifecycleTracker;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.base.util.GsonUtils;
import com.pelnotia.gamebox.base.util.Logger;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.base.view.CheckGroup;
import com.pelnotia.gamebox.bean.PopUpInfo;
import com.pelnotia.gamebox.db.DaoManager;
import com.pelnotia.gamebox.event.VideoEvent;
import com.pelnotia.gamebox.opensdk.EntryActivity;
import com.pelnotia.gamebox.service.DateChangeReceiver;
import com.pelnotia.gamebox.service.DownloadService;
import com.pelnotia.gamebox.service.InstalledReceiver;
import com.pelnotia.gamebox.service.NetworkStateReceiver;
import com.pelnotia.gamebox.third.GTPushService;
import com.pelnotia.gamebox.third.GTService;
import com.pelnotia.gamebox.ui.aigc.fragment.AigcCircleFragment;
import com.pelnotia.gamebox.ui.coin.CoinFragment;
import com.pelnotia.gamebox.ui.dialog.CertificationRewardDialog;
import com.pelnotia.gamebox.ui.dialog.FirstLoginRewardDialog;
import com.pelnotia.gamebox.ui.dialog.PopUpAdDialog;
import com.pelnotia.gamebox.ui.game.GameAreaFragment;
import com.pelnotia.gamebox.ui.topline.TopLineFragment;
import com.pelnotia.gamebox.ui.user.MineFragment;
import com.pelnotia.gamebox.user.UserInfoCache;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.user.VersionChecker;
import com.igexin.sdk.PushManager;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends com.pelnotia.gamebox.base.BaseActivity implements CheckGroup.CheckedChangeListener, NetworkStateReceiver.NetworkStateListener {
    /**
     * Filled once by createFragments. Each index matches a ViewPager page and a value in
     * tabIndexById, so position lookups in onPageSelected, onResume and onNewIntent depend on this
     * order.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    /**
     * Maps each tab button id to its page index. The capacity of 4 is only a hint; the array grows
     * to hold all five entries.
     */
    private final SparseIntArray tabIndexById = new SparseIntArray(4) {
        {
            put(R.id.rb_game, 0);
            put(R.id.rb_topline, 1);
            put(R.id.rb_coin, 2);
            put(R.id.rb_circle, 3);
            put(R.id.rb_mine, 4);
        }
    };

    private com.pelnotia.gamebox.service.InstalledReceiver installedReceiver;

    private ViewPager viewPager;
    private CheckGroup tabGroup;

    private PopUpInfo popUpInfo;
    /**
     * Page that last got onPageStart. It stays null until the first page change or the first
     * onResume after the pager exists.
     */
    private com.pelnotia.gamebox.base.BaseFragment currentFragment;

    /**
     * Time of the previous back press, used for the two-second exit window. Starting at 0 makes
     * the first press always show the hint.
     */
    private long lastBackPressTime;

    private com.pelnotia.gamebox.service.NetworkStateReceiver networkReceiver;
    private com.pelnotia.gamebox.service.DateChangeReceiver dateChangeReceiver;

    /**
     * 实名认证奖励
     */
    private void checkRealNamePopup() {
        // Bails out early for guests, before the pager exists, and once the reward flag is cached,
        // so no delayed request is queued.
        if (!com.pelnotia.gamebox.user.UserManager.isLoggedIn()) return;

        if (null == viewPager) return;

        // 已经奖励过
        if (com.pelnotia.gamebox.account.UserCache.getUserCache().isCertificationRewarded()) return;

        // Waits 60000 ms (one minute) before asking. Login is checked again inside the runnable
        // because the user may log out during the delay.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!com.pelnotia.gamebox.user.UserManager.isLoggedIn()) return;

                HttpRequest request = getRequestHelper();
                request.setAppPhpPath("activity/realNamePop");
                // Id 1138 routes the reply to the certification branches of onRequestSuccess and
                // onRequestError.
                request.setRequestId(1138);
                request.execute(MainActivity.this);
            }
        }, 60000);
    }

    /**
     * 获取广告配置信息
     */
    private void requestAdConfig() {
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("user/getAdConfig");
        request.setRequestId(1370);
        request.execute(this);
    }

    /**
     * Appends to the field list rather than a new one, so it must run only once; a second call
     * would duplicate all five pages.
     */
    private List<Fragment> createFragments() {
        fragments.add(new GameAreaFragment());
        fragments.add(new TopLineFragment());
        fragments.add(new CoinFragment());
        fragments.add(new AigcCircleFragment());
        fragments.add(new MineFragment());
        return fragments;
    }

    private void requestPopUpInfo() {
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("notice/getPopUpWindowInfo");
        request.setRequestId(1369);
        request.execute(this);

        // Fetches the ad config only while none is cached. The reply (1370) fills AppCache, which
        // handlePopUp checks before showing an interstitial.
        if (!com.pelnotia.gamebox.base.util.CommonUtils.isNotEmpty(com.pelnotia.gamebox.account.AppCache.getAppCache().getAdConfigInfo())) {
            requestAdConfig();
        }
    }

    /**
     * Same guards as checkRealNamePopup, but the request fires after 500 ms. A success or a 2818
     * error sets the first-login flag, so later calls stop here.
     */
    private void requestPrize() {
        if (!com.pelnotia.gamebox.user.UserManager.isLoggedIn()) return;

        if (null == viewPager) return;

        // 已经奖励过
        if (com.pelnotia.gamebox.account.UserCache.getUserCache().isFirstLoginRewarded()) return;

        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!com.pelnotia.gamebox.user.UserManager.isLoggedIn()) return;

                HttpRequest request = getRequestHelper();
                request.setAppPhpPath("user/getPrize");
                request.setRequestId(1133);
                request.execute(MainActivity.this);
            }
        }, 500);
    }

    private void initViews() {
        // A missing extra defaults to page 2, the CoinFragment.
        int showTab = getIntent().getIntExtra("showTab", 2);

        viewPager = findView(R.id.vp_content);
        tabGroup = findView(R.id.rg_tabs);
        tabGroup.setOnCheckedChangeListener(this);

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.setFragments(createFragments());
        viewPager.setAdapter(adapter);
        // Keeps all five pages alive, so the fragments in the list stay attached while other tabs
        // are shown.
        viewPager.setOffscreenPageLimit(adapter.getCount());

        viewPager.setCurrentItem(showTab);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Mirrors a swipe onto the tab buttons. onCheckedChanged then sees the pager
                // already on that index and does not call setCurrentItem again.
                tabGroup.checkChildAt(position);

                if (null != currentFragment) {
                    currentFragment.onFirstVisible();
                    currentFragment.onPageEnd();
                }

                // The fragment leaving view gets its end callbacks above; the new one is refreshed
                // and started, and only BaseFragment pages become currentFragment.
                Fragment fragment = fragments.get(position);
                if (fragment instanceof BaseFragment) {
                    currentFragment = (BaseFragment) fragment;
                    currentFragment.onRefresh();
                    currentFragment.onPageStart();
                }
            }
        });
    }

    /**
     * Skips a pop-up whose id matches the last one stored. Type 1 stores the id only once the
     * interstitial loads, while type 2 stores it before showing the dialog. Any other type is
     * ignored.
     */
    private void handlePopUp(PopUpInfo popUpInfo) {
        // 已经展示过了
        if (UserCache.getUserCache().getShowInterstitialAdDialogId() == popUpInfo.id) return;

        if (popUpInfo.type == 1) {
            // 插页式广告
            if (com.pelnotia.gamebox.base.util.CommonUtils.isNotEmpty(com.pelnotia.gamebox.account.AppCache.getAppCache().getAdConfigInfo())) {
                showInterstitialAd(popUpInfo.getId());
            }
        } else if (popUpInfo.type == 2) {
            // 弹窗
            UserCache.getUserCache().setShowInterstitialAdDialogId(popUpInfo.getId());
            PopUpAdDialog.newInstance(popUpInfo.image, popUpInfo.url).showSelf();
        }
    }

    private void registerReceivers() {
        // 注册应用安装监听广播
        installedReceiver = new InstalledReceiver();
        IntentFilter installedFilter = new IntentFilter();
        installedFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        installedFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so the filter needs this scheme to match
        // them.
        installedFilter.addDataScheme("package");
        registerReceiver(installedReceiver, installedFilter);

        // 注册全局网络切换监听广播
        networkReceiver = new com.pelnotia.gamebox.service.NetworkStateReceiver();
        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, networkFilter);
        // Besides the receiver, this activity subscribes as a listener so onNetworkChanged is
        // called; onDestroy removes it again.
        NetworkStateReceiver.registerListener(this);

        // 注册日期变化监听广播
        dateChangeReceiver = new DateChangeReceiver();
        IntentFilter dateFilter = new IntentFilter();
        dateFilter.addAction(Intent.ACTION_DATE_CHANGED);
        registerReceiver(dateChangeReceiver, dateFilter);
    }

    /**
     * Opens the circle tab (page 3). When an existing instance takes the intent in onNewIntent,
     * circleId selects that circle.
     */
    public static void startWithCircle(Context context, int circleId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("showTab", 3);
        intent.putExtra("circleId", circleId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Starts from whatever activity ActivityStack reports on top, so it needs no Context. Example:
     * showTab 0 plus areaId 8 makes onNewIntent call scrollToArea(8) on GameAreaFragment.
     */
    public static void startGameArea() {
        Context context = ActivityStack.getInstance().getTopActivity();
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("showTab", 0);
        intent.putExtra("areaId", 8);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Inits the ad SDK with this activity before each show. The dialog id is recorded only in
     * onLoaded, so a failed load lets the same pop-up be tried again on a later resume.
     */
    private void showInterstitialAd(int dialogId) {
        AdSdk.getInstance(this).init(this, true);
        AdSdk.getInstance(this).showInterstitialAd(new AdCallback.InterstitialAdCallback() {
            @Override
            public void onLoaded() {
                UserCache.getUserCache().setShowInterstitialAdDialogId(dialogId);
            }

            @Override
            public void onFail(int requestId, String errorMsg) {
            }

            @Override
            public void onOpen() {
            }
        });
    }

    /**
     * Generic starter; tab must be a valid page index from 0 to 4, because onNewIntent feeds it
     * straight to setCurrentItem and may use it with fragments.get.
     */
    public static void startWithTab(Context context, int tab) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("showTab", tab);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onRequestError(int requestId, ApiResponse error, Call requestCallback, Exception exception) {
        // For the delayed reward calls, an error code meaning "already claimed" sets the cached
        // flag, so the guards in requestPrize and checkRealNamePopup skip future requests.
        if (1133 == requestId) {
            // 红包已经领取过
            if (error.getCode() == 2818) {
                UserCache.getUserCache().setFirstLoginRewarded();
            }
        }
        if (1138 == requestId) {
            // 已领取过认证奖励
            if (error.getCode() == 4003) {
                UserCache.getUserCache().setCertificationRewarded();
            }
        }
    }

    /**
     * Reads the device id and MAC through Umeng's DeviceConfig, turns them into JSON with Gson and
     * writes them to the log under the "umeng" tag. Any exception is logged instead of thrown.
     */
    public void uploadDeviceInfo() {
        try {
            Map map = new HashMap<>();

            // 获取设备id
            String uuid = DeviceConfig.getDeviceIdForGeneral(this);
            map.put("device_id", uuid);

            // 获取mac
            String mac = DeviceConfig.getMac(this);
            map.put("mac", mac);

            Logger.info("umeng", GsonUtils.toJson(map));
        } catch (Exception e) {
            Logger.errorThrowable("umeng", e);
        }
    }

    /**
     * 处理用户事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserEvent(VideoEvent userEvent) {
        // Runs on the main thread through EventBus. Only events whose what equals 2 trigger the
        // reward checks.
        if (userEvent.what == 2) {
            // While EntryActivity is still in the stack, both reward requests are deferred. A
            // later event or the next onCreate tries again.
            if (null != ActivityStack.getInstance().findActivity(EntryActivity.class)) {
                // 登录界面存在时不请求奖励
                return;
            }

            //请求奖励金额
            requestPrize();
            // 请求认证奖励
            checkRealNamePopup();
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a press at t=0 shows the hint and stores 0; a second press at t=1500 gives gap
        // 1500, which is not above 2000, so the download service is stopped and the activity
        // finishes.
        long gap = System.currentTimeMillis() - lastBackPressTime;
        if (gap > 2000) {
            com.pelnotia.gamebox.base.util.ToastUtils.showResText(R.string.tip_click_to_exit);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            stopService(new Intent(this, com.pelnotia.gamebox.service.DownloadService.class));
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The CheckGroup also reports buttons being unchecked, and these are ignored so only the
        // newly checked tab moves the pager.
        if (!isChecked) return;

        // SparseIntArray.get returns 0 for an unknown id, so a button missing from the map selects
        // the game page. The jump is not animated.
        int index = tabIndexById.get(compoundButton.getId());
        if (viewPager.getCurrentItem() != index)
            viewPager.setCurrentItem(tabIndexById.get(compoundButton.getId()), false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        initStatusBar();
        // initViews must run before the reward checks, because both return early while viewPager
        // is null.
        initViews();
        UserManager.fetchUserInfo();
        com.pelnotia.gamebox.user.UserInfoCache.fetchUserInfo();

        requestPrize();
        checkRealNamePopup();

        registerReceivers();

        // 个推注册
        PushManager.getInstance().initialize(this.getApplicationContext(), GTPushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GTService.class);

        // Registration comes after the direct reward calls above, so the user-event path handles
        // later logins.
        EventBusHelper.register(this);
        uploadDeviceInfo();

        //加入数据库
        DaoManager.ins().getDaoSession().getDownloadInfoDao().insertInTx();
    }

    @Override
    protected void onDestroy() {
        // Each receiver here was registered in registerReceivers during onCreate. Unregistering
        // one that was never registered would throw an IllegalArgumentException.
        unregisterReceiver(installedReceiver);
        unregisterReceiver(networkReceiver);
        unregisterReceiver(dateChangeReceiver);

        NetworkStateReceiver.unregisterListener(this);
        VersionChecker.releaseInstance();

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Defaults to the coin tab like initViews. The areaId and circleId extras are acted on
        // only here, not on first creation.
        int showTab = intent.getIntExtra("showTab", 2);
        if (null != viewPager) {
            viewPager.setCurrentItem(showTab);

            if (intent.hasExtra("areaId")) {
                int areaId = intent.getIntExtra("areaId", -1);
                // An area id must be above 1 and a circle id above 0. The cast is used only when
                // the page at showTab is the matching fragment type.
                if (areaId > 1) {
                    Fragment fm = fragments.get(showTab);
                    if (fm instanceof GameAreaFragment) {
                        ((GameAreaFragment) fm).scrollToArea(areaId);
                    }
                }
            }
            if (intent.hasExtra("circleId")) {
                int circleId = intent.getIntExtra("circleId", -1);
                if (circleId > 0) {
                    Fragment fm = fragments.get(showTab);
                    if (fm instanceof AigcCircleFragment) {
                        ((AigcCircleFragment) fm).selectCircle(circleId);
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume so page-time callbacks stop while the activity is in the background.
        if (null != currentFragment) currentFragment.onPageEnd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != currentFragment) {
            currentFragment.onRefresh();
            currentFragment.onPageStart();
        } else if (null != viewPager) {
            currentFragment = (BaseFragment) fragments.get(viewPager.getCurrentItem());
            currentFragment.onPageStart();
        }
        // The pop-up notice is requested again on every resume for logged-in users. handlePopUp's
        // stored id keeps the same pop-up from being shown twice.
        if (UserManager.isLoggedIn()) {
            requestPopUpInfo();
        }
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call requestCallback) {
        switch (requestId) {
            case 1133:
                // Missing reward fields fall back to "0" coins and 0 mineral power before the
                // dialog is shown.
                FirstLoginRewardDialog.newInstance(response.optString("data.coin", "0"), response.optInt("data" +
                        ".mineral_power", 0)).showSelf();
                com.pelnotia.gamebox.account.UserCache.getUserCache().setFirstLoginRewarded();
                break;
            case 1138:
                // The certification dialog waits until the app is in the foreground and checks
                // login once more, since the request was sent a minute after scheduling.
                ActivityLifecycleTracker.runWhenInForeground(new Runnable() {
                    @Override
                    public void run() {
                        if (!UserManager.isLoggedIn()) return;
                        CertificationRewardDialog.newInstance(response.optString("data.beans", "0"), response.optInt("data.mineral", 0)).showSelf();
                    }
                });
                break;
            case 1369:
                // parseData may yield null, and then nothing is shown.
                popUpInfo = response.parseData(PopUpInfo.class);
                if (null != popUpInfo) {
                    handlePopUp(popUpInfo);
                }
                break;
            case 1370:
                // Caches the raw data string, or null if it is absent. Other code reads it through
                // getAdConfigInfo and treats an empty value as "no config yet".
                String data = response.optString("data", null);
                AppCache.getAppCache().setAdConfigInfo(data);
                break;
        }
    }

    @Override
    public void onNetworkChanged(boolean connected) {
        // Refreshes user info only when connectivity returns; losing the connection does nothing.
        if (connected) {
            com.pelnotia.gamebox.user.UserManager.fetchUserInfo();
        }
    }
}
