package com.pelnotia.gamebox.ui.aigc.fragment;

import okhttp3.Call;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseFragment;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.common.TabPagerAdapter;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.bean.aigc.Circle;
import com.pelnotia.gamebox.bean.aigc.NoticeUnread;
import com.pelnotia.gamebox.event.AigcEvent;
import com.pelnotia.gamebox.ui.aigc.circle.AigcArticleCreateActivity;
import com.pelnotia.gamebox.ui.aigc.circle.AigcMessageActivity;
import com.pelnotia.gamebox.ui.aigc.circle.AigcMyWorksActivity;
import com.pelnotia.gamebox.ui.aigc.view.CircleOrderView;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.view.smartTabLayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts the circle tabs and the publish menu. Two fixed tabs, "关注" (type 2) and "精选" (type 1),
 * come first, followed by the server's circles. Each tab is an AigcArticleListFragment.
 */
public class AigcCircleFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private List<Circle> circles = new ArrayList<>();
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private BaseFragment currentFragment;
    private RelativeLayout publishMenu;

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_aigc_circle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so AigcEvent action 9 reloads the circle list.
        EventBusHelper.register(this);
    }

    private CircleOrderView orderView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setViewFullHeight(findView(R.id.status_bar));
        orderView = (CircleOrderView) findView(R.id.cor_order);

        findViewAndClick(R.id.iv_image, this);
        findViewAndClick(R.id.iv_message, this);
        tabLayout = (SmartTabLayout) findView(R.id.tab);
        viewPager = (ViewPager) findView(R.id.viewpager);
        findViewAndClick(R.id.btn_error_retry, this);
        findViewAndClick(R.id.img_publish, this);
        findViewAndClick(R.id.ll_circle_expand,this);
        findViewAndClick(R.id.img_un_publish, this);
        publishMenu = (RelativeLayout) findViewAndClick(R.id.publish_menu, this);
        findViewAndClick(R.id.img_publish_ai_image, this);
        findViewAndClick(R.id.img_publish_image, this);
        findViewAndClick(R.id.mask, this);

        loadCircles();
    }

    /**
     * Fades targetView between alpha 0 and 1 over 300 ms. When showing, the view becomes VISIBLE
     * before the fade so the fade can be seen. When hiding, it becomes GONE only once the fade-out
     * ends.
     */
    private void animateView(final View targetView, boolean show) {
        // 创建 ObjectAnimator
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(
                targetView, "alpha", show ? 0.0f : 1.0f, show ? 1.0f : 0.0f
        );
        alphaAnimator.setDuration(300); // 设置动画时长，单位为毫秒

        if (show) {
            targetView.setVisibility(View.VISIBLE);
            // 不需要为显示效果添加特殊的监听器
        } else {
            // 添加监听器以在动画结束时设置 View 的可见性
            alphaAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    targetView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationStart(Animator animation) { }

                @Override
                public void onAnimationCancel(Animator animation) { }

                @Override
                public void onAnimationRepeat(Animator animation) { }
            });
        }

        // 开始动画
        alphaAnimator.start();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.btn_error_retry) {
            // Retry shows loading and requests the circles again. The error box is hidden only
            // when a non-empty list arrives.
            setLoadingVisible(true);
            loadCircles();
        } else if (viewId == R.id.img_publish) {
            // The mask appears together with the menu. Tapping the mask or img_un_publish hides
            // both.
            findView(R.id.mask).setVisibility(View.VISIBLE);
            animateView(publishMenu, true);

        } else if ( viewId == R.id.img_publish_ai_image) {

            if (!UserManager.isLoggedIn()) {
                UserManager.toLogin();
                return;
            }
            findView(R.id.mask).setVisibility(View.GONE);
            animateView(publishMenu, false);
            FragmentHolderActivity.Builder builder = FragmentHolderActivity.builder(getActivity());
            builder.setFragment(AigcWorksCreateFragment.class);
            builder.setTitleRes(R.string.aigc_works_create);
            builder.start();

        } else if (viewId == R.id.img_un_publish || viewId == R.id.mask) {
            findView(R.id.mask).setVisibility(View.GONE);
            animateView(publishMenu, false);
        } else if (viewId == R.id.img_publish_image) {
            if (!UserManager.isLoggedIn()) {
                UserManager.toLogin();
                return;
            }
            findView(R.id.mask).setVisibility(View.GONE);
            animateView(publishMenu, false);
            AigcArticleCreateActivity.startWithCircleId(-1);
        } else if (viewId == R.id.iv_image) {
            if (!UserManager.isLoggedIn()) {
                UserManager.toLogin();
                return;
            }
            AigcMyWorksActivity.openMyWorks();

        } else if (viewId == R.id.iv_message) {
            if (!UserManager.isLoggedIn()) {
                UserManager.toLogin();
                return;
            }
            CommonUtils.startActivityFromTop(AigcMessageActivity.class);
        } else if (viewId == R.id.ll_circle_expand) {
            orderView.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(AigcEvent event) {
        if (9 == event.what) {
            loadCircles();
        }
    }

    /**
     * A refresh also updates the unread dot.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        loadUnread();
    }

    private void loadUnread() {
        // Logged-out users skip the request, and the dot keeps its current state.
        if (!UserManager.isLoggedIn()) {
            return;
        }
        HttpRequest request = getRequestHelper();
        request.setApiPath("/app/api/notice/unread");
        request.setRequestId(3016);
        request.setRequestType(0);
        request.execute(new HttpRequest.Callback() {


            @Override
            public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
                NoticeUnread unreadNums = response.parseData(NoticeUnread.class);
                // The dot shows only when the total is above 0. A null parse result hides it.
                if (unreadNums != null && unreadNums.getTotal() > 0) {
                    findView(R.id.iv_unread).setVisibility(View.VISIBLE);
                } else {
                    findView(R.id.iv_unread).setVisibility(View.GONE);
                }
            }

            // A failed unread request leaves the dot unchanged.
            @Override
            public void onRequestError(int requestId, ApiResponse response, Call callback, Exception e) {

            }
        });

    }

    private void loadCircles() {
        HttpRequest request = getRequestHelper();
        request.setApiPath("/app/api/circle/list");
        request.setRequestId(3000);
        request.setRequestType(0);
        request.execute(this);
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callback, Exception e) {
        setLoadingVisible(false);
        // Only a failed circle-list request switches to the error box.
        if (3000 == requestId) {
            hideView(R.id.box_list);
            showView(R.id.box_error);
        }

    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        if (3000 == requestId) {
            List<Circle> list = response.parseList(Circle.class);
            // A new list is built on every load so the pager is rebuilt from scratch. The two
            // fixed tabs always come first, so server circles start at position 2.
            this.circles = new ArrayList<>();
            circles.add(new Circle().setName("关注").setType(Circle.TYPE_FOLLOW));
            circles.add(new Circle().setName("精选").setType(Circle.TYPE_RECOMMEND));
            // With an empty server list, the pager is not set up and the error and list boxes keep
            // their state.
            if (CommonUtils.isNotEmpty(list)) {
                circles.addAll(list);
                hideView(R.id.box_error);
                showView(R.id.box_list);
                setupPager(circles);
            }
        }
        setLoadingVisible(false);
    }


    private void setupPager(List<Circle> list) {

        // Each position, starting at 0, becomes the fragment's index, giving list request ids
        // 3001, 3002 and so on.
        titles = new ArrayList<>();
        fragments = new ArrayList<>();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Circle info = list.get(i);
            titles.add(info.getName());
            AigcArticleListFragment fragment = AigcArticleListFragment.newInstance(i, info);
            fragments.add(fragment);
        }

        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.setFragments(fragments);
        adapter.setTitles(titles);

        viewPager.setAdapter(adapter);
        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);
        tabLayout.setViewPager(viewPager);
        // Opens on position 1, the "精选" tab.
        viewPager.setCurrentItem(1);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The previous page gets onFirstVisible. The page at position, which must lie within
        // fragments, then becomes current and refreshes.
        if (currentFragment != null) {
            currentFragment.onFirstVisible();
        }
        currentFragment = (BaseFragment) fragments.get(position);
        currentFragment.onRefresh();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Moves the pager to the tab for circleId. Does nothing until circles are loaded. The loop
     * does not break, so the last matching tab wins.
     */
    public void selectCircle(int circleId) {
        if (!CommonUtils.isNotEmpty(circles)) {
            return;
        }
        for (int i = 0; i < circles.size(); i++) {
            Circle circle = circles.get(i);
            if (circle.getId() == circleId) {
                // 切换到指定的圈子
                try {
                    viewPager.setCurrentItem(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
