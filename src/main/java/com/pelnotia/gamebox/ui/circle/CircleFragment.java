package com.pelnotia.gamebox.ui.circle;

import okhttp3.Call;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.account.AppCache;
import com.pelnotia.gamebox.base.BaseFragment;
import com.pelnotia.gamebox.base.common.TabPagerAdapter;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.event.ArticleEvent;
import com.pelnotia.gamebox.ui.redpacket.SendMultipleRedPacketActivity;
import com.pelnotia.gamebox.ui.search.SearchActivity;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.view.smartTabLayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CircleFragment extends BaseFragment implements View.OnClickListener {

    private ViewPager viewPager;
    private ImageView unreadDot;
    private ImageView publishButton;
    private ImageView publishContentButton;
    private ImageView publishRedPacketButton;
    private boolean expanded;

    private List<Fragment> createFragments() {
        List<Fragment> list = new ArrayList<>();
        list.add(new DiscoverCircleFragment());
        list.add(new MyCircleFragment());
        return list;
    }

    private List<String> createTitles() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.discover_circles));
        list.add(getString(R.string.my_circle));
        return list;
    }

    private int computeTranslation(View parent, View child, boolean isAxisX) {
        int edgeGap;
        int centerOffset;
        if (isAxisX) {
            edgeGap = parent.getRight() - child.getRight();
            centerOffset = (parent.getWidth() - child.getWidth()) / 2;
        } else {
            edgeGap = parent.getBottom() - child.getBottom();
            centerOffset = (parent.getHeight() - child.getHeight()) / 2;
        }
        return edgeGap - centerOffset;
    }

    private void toggleFabMenu() {
        if (expanded) {
            publishButton.animate().rotation(0).start();
            publishContentButton.animate().translationX(computeTranslation(publishButton, publishContentButton, true)).translationY(computeTranslation(publishButton, publishContentButton, false)).rotation(360F).start();
            publishRedPacketButton.animate().translationX(computeTranslation(publishButton, publishRedPacketButton, true)).translationY(computeTranslation(publishButton, publishRedPacketButton, false)).rotation(360F).start();
            expanded = false;
        } else {
            publishButton.animate().rotation(135F).start();
            publishContentButton.animate().translationX(0).translationY(0).rotation(0).start();
            publishRedPacketButton.animate().translationX(0).translationY(0).rotation(0).start();
            expanded = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCircleEvent(ArticleEvent event) {
        if (4097 == event.what) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        setViewFullHeight(findView(R.id.status_bar));
        EventBusHelper.register(this);
        viewPager = (ViewPager) findView(R.id.viewpager);
        SmartTabLayout smartTab = (SmartTabLayout) findView(R.id.smart_tab);
        findViewAndClick(R.id.img_search, this);
        findViewAndClick(R.id.rl_message, this);
        unreadDot = (ImageView) findView(R.id.iv_msg_unread_dot);// 明细小红点
        publishButton = (ImageView) findViewAndClick(R.id.img_publish, this);
        publishContentButton = (ImageView) findViewAndClick(R.id.img_publish_content, this);
        publishRedPacketButton = (ImageView) findViewAndClick(R.id.img_publish_red_packet, this);
        publishContentButton.post(new Runnable() {
            @Override
            public void run() {// 将两个发布按钮收回到主按钮的位置
                publishContentButton.setTranslationX(computeTranslation(publishButton, publishContentButton, true));
                publishContentButton.setTranslationY(computeTranslation(publishButton, publishContentButton, false));
                publishContentButton.setRotation(360F);
                publishRedPacketButton.setTranslationX(computeTranslation(publishButton, publishRedPacketButton, true));
                publishRedPacketButton.setTranslationY(computeTranslation(publishButton, publishRedPacketButton, false));
                publishRedPacketButton.setRotation(360F);
            }
        });
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.setFragments(createFragments());
        adapter.setTitles(createTitles());
        viewPager.setAdapter(adapter);
        smartTab.setViewPager(viewPager);
        onRefresh();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_circle;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_search:
                SearchActivity.startWithTab(2);// 跳转圈子搜索
                break;
            case R.id.rl_message:
                if (UserManager.requireLogin()) {
                    ToastUtils.showResText(R.string.tip_unlogin);
                    return;
                }
                CommonUtils.startActivityFromTop(CircleMsgActivity.class);
                break;
            case R.id.img_publish:
                toggleFabMenu();
                break;
            case R.id.img_publish_content:// 发布圈子动态
                toggleFabMenu();
                if (UserManager.requireLogin()) {
                    ToastUtils.showResText(R.string.tip_unlogin);
                    return;
                }
                CommonUtils.startActivityFromTop(PublishDynamicActivity.class);// 发布动态
                break;
            case R.id.img_publish_red_packet:
                toggleFabMenu();
                if (UserManager.requireLogin()) {
                    ToastUtils.showResText(R.string.tip_unlogin);
                    return;
                }
                if (!AppCache.getAppCache().isVerified()) {
                    ToastUtils.showResText(R.string.tip_is_not_authentic_phone_for_redpacket);
                    return;
                }
                SendMultipleRedPacketActivity.launch(true);// 发布红包
                break;
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        if (UserManager.isLoggedIn()) {// 获取是否有通知消息
            HttpRequest request = getRequestHelper();
            request.setAppPhpPath("CirclePublish/getCircleNewMsgNum");
            request.setRequestId(1120);
            request.setShowLoading(false);
            request.execute(this);
        }
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse rsp, Call callback) {
        switch (requestId) {
            case 1120:
                int num = rsp.optInt("data.new_msg_num", 0);
                if (num > 0) {
                    unreadDot.setVisibility(View.VISIBLE);
                } else {
                    unreadDot.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onRequestError(int requestId, ApiResponse rsp, Call callback, Exception e) {
    }
}
