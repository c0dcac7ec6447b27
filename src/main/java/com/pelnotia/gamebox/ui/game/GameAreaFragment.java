/*
 * Hosts one tab per game area. When the view is created it requests the area list under task 1148,
 * then builds a GameAreaListFragment for each area in a ViewPager with tabs. Results switch
 * between the list box and an error box whose retry button repeats the request. A ViewPager does
 * not report its first page as selected, so the first fragment is refreshed explicitly after
 * setup, and each later page selection refreshes the new page. Coupon and gift entries open other
 * screens only after a login check, and scrollToArea jumps to a tab by area id.
 */
package com.pelnotia.gamebox.ui.game;

import okhttp3.Call;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseFragment;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.common.TabPagerAdapter;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.bean.GameAreaInfo;
import com.pelnotia.gamebox.ui.coupon.CouponCenterActivity;
import com.pelnotia.gamebox.ui.gift.GiftCenterFragment;
import com.pelnotia.gamebox.ui.search.SearchActivity;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.view.smartTabLayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏领域 Fragment
 */
public class GameAreaFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Parallel to titles and areaList: index i in each refers to the same area.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private List<GameAreaInfo> areaList;

    /**
     * The page last refreshed; set to page 0 during setup and updated in onPageSelected.
     */
    private BaseFragment currentFragment;

    private void requestAreas() {
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("GameArea/getGameRegion");
        request.setRequestId(1148);
        // Sent with is_no_login 1; the result arrives in onRequestSuccess or onRequestError under
        // id 1148.
        request.setRequestType(0);
        request.addParam("is_no_login", 1);
        request.execute(this);
    }

    private void setupPages(List<GameAreaInfo> areaList) {
        // Cleared first so a repeated setup does not append a second set of tabs.
        titles.clear();
        fragments.clear();
        int size = areaList.size();
        for (int i = 0; i < size; i++) {
            GameAreaInfo info = areaList.get(i);
            titles.add(info.title);
            // Position i is passed along with the area id and icon; the child uses it to give each
            // tab its own request id.
            GameAreaListFragment fragment = GameAreaListFragment.newInstance(i, info.id, info.icon);
            fragments.add(fragment);
        }

        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.setFragments(fragments);
        adapter.setTitles(titles);
        viewPager.setAdapter(adapter);
        // Keeps up to two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);
        tabLayout.setViewPager(viewPager);
        currentFragment = (BaseFragment) fragments.get(0);

        // Posted so the refresh runs after the pager has had a chance to attach page 0; the
        // child's onRefresh returns early while its list is not set up.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                currentFragment.onRefresh();
            }
        });
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.frag_game_area;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setViewFullHeight(findView(R.id.status_bar));
        findViewAndClick(R.id.iv_search, this);
        tabLayout = (SmartTabLayout) findView(R.id.tab);
        viewPager = (ViewPager) findView(R.id.viewpager);
        findViewAndClick(R.id.btn_error_retry, this);
        findViewAndClick(R.id.tv_coupon, this);
        findViewAndClick(R.id.tv_gift_bag, this);

        requestAreas();
    }

    @Override
    public void onRequestSuccess(int taskId, ApiResponse response, Call callback) {
        switch (taskId) {
            case 1148:
                areaList = response.parseList(GameAreaInfo.class);
                // An empty or missing list is treated like an error and shows the retry box
                // instead of a pager with no pages.
                if (CommonUtils.isNotEmpty(areaList)) {
                    hideView(R.id.box_error);
                    showView(R.id.box_list);
                    setupPages(areaList);
                } else {
                    hideView(R.id.box_list);
                    showView(R.id.box_error);
                }
                break;
        }
        // Runs for every task id, after the area result has been handled.
        setLoadingVisible(false);
    }

    @Override
    public void onRequestError(int taskId, ApiResponse response, Call callback, Exception e) {
        setLoadingVisible(false);
        switch (taskId) {
            case 1148:
                hideView(R.id.box_list);
                showView(R.id.box_error);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.btn_error_retry:
                setLoadingVisible(true);
                requestAreas();
                break;
            case R.id.iv_search:
                SearchActivity.startWithTab(0);
                break;
            case R.id.tv_coupon:
                // When requireLogin returns true, a not-logged-in toast is shown and no screen
                // opens.
                if (UserManager.requireLogin()) {
                    ToastUtils.showResText(R.string.tip_unlogin);
                    return;
                }
                CommonUtils.startActivityFromTop(CouponCenterActivity.class);
                break;
            case R.id.tv_gift_bag:
                if (UserManager.requireLogin()) {
                    ToastUtils.showResText(R.string.tip_unlogin);
                    return;
                }
                FragmentHolderActivity.Builder builder = FragmentHolderActivity.builder(getContext());
                builder.setTitleRes(R.string.gift_center);
                builder.setFragment(GiftCenterFragment.class);
                builder.start();
                break;
        }
    }

    public void scrollToArea(int gameAreaId) {
        // Does nothing until the area list has loaded. Each area with a matching id selects its
        // page, so with duplicate ids the last one wins.
        if (CommonUtils.isNotEmpty(areaList)) {
            for (int i = 0; i < areaList.size(); i++) {
                if (areaList.get(i).id == gameAreaId) {
                    try {
                        viewPager.setCurrentItem(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // onFirstVisible is called on the page being left before currentFragment moves to the new
        // page, which then gets onRefresh.
        if (currentFragment != null) currentFragment.onFirstVisible();
        currentFragment = (BaseFragment) fragments.get(position);
        currentFragment.onRefresh();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
