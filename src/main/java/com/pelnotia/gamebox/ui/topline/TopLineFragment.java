/*
 * Hosts the headline channel tabs: a ViewPager of per-channel list fragments with a tab strip, a
 * channel-management popup and a search button. subscribedTabs is the same list instance handed to
 * ChannelPagerAdapter, so every clear or add on it changes the pager's data and must be followed
 * by applyPendingPage, which notifies the adapter and rebinds the tabs. Channel lists come from
 * request 1063. After the popup reports a change, saveSubscription rebuilds subscribedTabs from
 * the isSubscribe flags on allTabs and, for a logged-in user, uploads them as request 1064,
 * restoring the backup if that fails.
 */
package com.pelnotia.gamebox.ui.topline;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.bean.ChannelTabInfo;
import okhttp3.Call;
import com.pelnotia.gamebox.service.NetworkStateReceiver;
import com.pelnotia.gamebox.ui.search.SearchActivity;
import com.pelnotia.gamebox.ui.topline.channel.dragsort.ChannelPopupPresenter;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.view.smartTabLayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class TopLineFragment extends BaseFragment implements ChannelPopupPresenter.Listener, NetworkStateReceiver
        .NetworkStateListener, ViewPager.OnPageChangeListener {
    /**
     * Page to jump to once the channel list has been applied; -1 means none.
     */
    private int pendingPage = -1;
    private List<ChannelTabInfo> subscribedTabs = new ArrayList<>();
    /**
     * Copy of subscribedTabs taken before each save and restored when the upload fails.
     */
    private List<ChannelTabInfo> subscribedTabsBackup = new ArrayList<>();
    private List<ChannelTabInfo> allTabs = new ArrayList<>();
    private ChannelPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private SmartTabLayout tabLayout;
    private ChannelTabInfo recommendTab;

    private BaseFragment currentFragment;

    @Override
    public void onPageSelected(int position) {
        // The previous page gets onFirstVisible and the newly shown page gets onRefresh, which for
        // a list fragment loads its first page if it has not loaded yet. getItem returns the
        // instance the adapter recorded in instantiateItem.
        if (currentFragment != null) {
            currentFragment.onFirstVisible();
        }
        currentFragment = (BaseFragment) pagerAdapter.getItem(position);
        currentFragment.onRefresh();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onChannelsChanged() {
        saveSubscription();

    }

    @Override
    public void onChannelToggled(boolean opened, int btnPos) {
        // When opened is false the pager jumps at once. Otherwise btnPos is kept in pendingPage
        // and applied by applyPendingPage after the next channel update.
        if (!opened) {
            viewPager.setCurrentItem(btnPos);
        } else {
            pendingPage = btnPos;
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onViewCreated.
        NetworkStateReceiver.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_top_line;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setViewFullHeight(findView(R.id.status_bar));
        NetworkStateReceiver.registerListener(this);
        // Must run before initViews: the adapter constructor creates fragments only for the
        // channels already in the list, so the recommend tab has to be in it first.
        initRecommendTab();
        initViews();
    }

    private void initRecommendTab() {
        // The recommend tab exists only locally. Its id of -1 keeps it out of the uploaded id
        // list, and it is subscribed from the start.
        recommendTab = new ChannelTabInfo();
        recommendTab.id = -1;
        recommendTab.diff = 1;
        recommendTab.name = getString(R.string.recommend);
        recommendTab.isSubscribe = 1;
        subscribedTabs.add(recommendTab);
        allTabs.add(recommendTab);
    }

    private void initViews() {
        tabLayout = (SmartTabLayout) findView(R.id.smart_tab);
        viewPager = (ViewPager) findView(R.id.viewpager);

        pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager(), subscribedTabs);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);
        tabLayout.setViewPager(viewPager);

        // The presenter receives this fragment as its listener, which is how onChannelsChanged and
        // onChannelToggled get called.
        new ChannelPopupPresenter<>(getContext(), this, findView(R.id.status_bar), this).bindTrigger(findView(R.id
                .img_manage));

        findViewAndClick(R.id.img_search, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchActivity.startWithTab(1);
            }
        });

        requestTypes();
    }

    private void markSubscribed() {
        // isSubscribe is only ever set to 1 here, never cleared. Callers that need exact flags
        // reset them to 0 first, as onRequestError does.
        if (allTabs == null || allTabs.size() == 0) {
            return;
        }

        if (subscribedTabs == null || subscribedTabs.size() == 0) {
            return;
        }

        int subscribeCnt = subscribedTabs.size();
        for (int i = 0; i < subscribeCnt; i++) {
            subscribedTabs.get(i).isSubscribe = 1;
        }

        int allCnt = allTabs.size();
        // Matching is by id because after request 1063 the subscribed entries are separate objects
        // from those in allTabs.
        for (int i = 0; i < allCnt; i++) {
            for (ChannelTabInfo subItem : subscribedTabs) {
                if (allTabs.get(i).id == subItem.id) {
                    allTabs.get(i).isSubscribe = 1;
                }
            }
        }
    }

    private void applyPendingPage() {
        if (pagerAdapter != null) {
            // The adapter rebuilds its fragments from the shared subscribedTabs list, and the tab
            // strip is rebound so its titles follow.
            pagerAdapter.notifyDataSetChanged();
            tabLayout.setViewPager(viewPager);
        }

        if (-1 != pendingPage) {
            viewPager.setCurrentItem(pendingPage);
            pendingPage = -1;
        }
    }

    private void requestUserTypes(String userTypes) {
        // Only a logged-in user's subscriptions are uploaded.
        if (!UserManager.isLoggedIn()) {
            return;
        }
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("headline/getUserTypes");
        request.setRequestId(1064);
        request.addParam("userTypes", userTypes);
        request.setLoadingView(getLoadingView());
        request.execute(this);
    }

    private void saveSubscription() {
        if (allTabs == null || allTabs.size() == 0) {
            return;
        }

        if (subscribedTabs == null) {
            return;
        }

        subscribedTabsBackup.clear();
        subscribedTabsBackup.addAll(subscribedTabs);

        // 保存订阅
        subscribedTabs.clear();
        StringBuilder types = new StringBuilder();
        for (ChannelTabInfo tabInfo : allTabs) {
            if (1 == tabInfo.isSubscribe) {
                subscribedTabs.add(tabInfo);
                // The recommend tab stays in the pager but is left out of the id list.
                if (-1 != tabInfo.id) {
                    types.append(tabInfo.id);
                    types.append(",");
                }
            }
        }

        if (types.length() != 0 && UserManager.isLoggedIn()) {
            // The trailing comma is cut off: subscribed ids 3 and 7 build "3,7," and send "3,7".
            // With no ids, or no login, the change is applied locally without a request.
            requestUserTypes(types.toString().substring(0, types.length() - 1));
        } else {
            applyPendingPage();
        }
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, final Call callCtx, Exception error) {
        // Only a failed subscription upload is handled. The pre-save list comes back, and allTabs'
        // flags are reset and re-derived from it, so the popup data and the pager agree again.
        if (1064 == requestId) {
            if (subscribedTabs != null) {
                subscribedTabs.clear();
                subscribedTabs.addAll(subscribedTabsBackup);
                for (ChannelTabInfo tab : allTabs) {
                    tab.isSubscribe = 0;
                }
                markSubscribed();
                applyPendingPage();
            }
        }
    }


    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callCtx) {
        super.onRequestSuccess(requestId, response, callCtx);
        switch (requestId) {
            case 1063:
                List<ChannelTabInfo> alls = response.parseList("data.allTypes", ChannelTabInfo.class);
                List<ChannelTabInfo> subs = response.parseList("data.userId", ChannelTabInfo.class);

                // The recommend tab is put back in front of both server lists, keeping it at
                // position 0.
                allTabs.clear();
                allTabs.add(recommendTab);
                allTabs.addAll(alls);

                subscribedTabs.clear();
                subscribedTabs.add(recommendTab);
                subscribedTabs.addAll(subs);
                markSubscribed();

                applyPendingPage();
                break;
            case 1064:
                // On a successful upload the already rebuilt list is applied as it is.
                applyPendingPage();
                break;
        }
    }

    @Override
    public void onNetworkChanged(boolean isNetworkAvailable) {
        // Channels are reloaded whenever connectivity returns.
        if (isNetworkAvailable) {
            requestTypes();
        }
    }

    /**
     * 请求资讯类型
     */
    public void requestTypes() {
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("headline/getTypes");
        request.setRequestId(1063);
        request.execute(this);
    }

    /**
     * Returns the live list, not a copy; its isSubscribe flags are what saveSubscription later
     * reads.
     */
    public List<ChannelTabInfo> getAllTabs() {
        return allTabs;
    }
}
