package com.pelnotia.gamebox.ui.aigc.circle;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.bean.aigc.NoticeUnread;
import com.pelnotia.gamebox.ui.aigc.adapter.WorksPagerAdapter;
import com.pelnotia.gamebox.ui.aigc.fragment.MyCommentMessageFragment;
import com.pelnotia.gamebox.ui.aigc.fragment.MyFollowMessageFragment;
import com.pelnotia.gamebox.ui.aigc.fragment.MyNoticeMessageFragment;
import com.pelnotia.gamebox.ui.aigc.view.AigcTabLayout;
import com.pelnotia.gamebox.ui.aigc.view.TabWithBadgeView;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.List;

public class AigcMessageActivity extends TitleActivity {

    private ViewPager viewPager;
    private AigcTabLayout tabLayout;

    private List<TabWithBadgeView> tabBadgeViews = new ArrayList<>();

    private void loadUnreadCounts() {
        HttpRequest request = getRequestHelper();
        request.setApiPath("/app/api/notice/unread");
        request.setRequestId(3016);
        request.setRequestType(0);
        request.execute(new HttpRequest.Callback() {
            @Override
            public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
                NoticeUnread noticeUnread = response.parseData(NoticeUnread.class);
                // tab order: comments, likes and follows, notices
                for (TabWithBadgeView badgeView : tabBadgeViews) {
                    if (badgeView.getPosition() == 0) {
                        if (noticeUnread.getCommentTotal() > 99) {
                            badgeView.showBadge("99");
                        } else if (noticeUnread.getCommentTotal() > 0) {
                            badgeView.showBadge(noticeUnread.getCommentTotal() + "");
                        } else {
                            badgeView.hideBadge();
                        }
                    } else if (badgeView.getPosition() == 1) {
                        if (noticeUnread.getLikeTotal() > 99) {
                            badgeView.showBadge("99");
                        } else if (noticeUnread.getLikeTotal() > 0) {
                            badgeView.showBadge(noticeUnread.getLikeTotal() + "");
                        } else {
                            badgeView.hideBadge();
                        }
                    } else if (badgeView.getPosition() == 2) {
                        if (noticeUnread.getNoticeTotal() > 0) {
                            badgeView.showRedDot(true);
                        } else {
                            badgeView.showRedDot(false);
                        }
                    }
                }
            }

            @Override
            public void onRequestError(int requestId, ApiResponse response, Call callback, Exception e) {

            }
        });
    }

    private void initViewPager() {
        viewPager = findView(R.id.vp_follow);
        tabLayout = findView(R.id.tab_follow);
        List<Fragment> list = new ArrayList<>();
        list.add(new MyCommentMessageFragment());
        list.add(new MyFollowMessageFragment());
        list.add(new MyNoticeMessageFragment());
        WorksPagerAdapter adapter = new WorksPagerAdapter(getSupportFragmentManager());
        adapter.setFragments(list);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
        initTabs();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initTabs() {
        int idx = 0;
        String[] titles = new String[]{"评论", "赞与关注", "通知"};
        for (String title : titles) {
            TabLayout.Tab tab = tabLayout.newTab();
            final TabWithBadgeView badgeView = new TabWithBadgeView(this, idx);
            tab.setCustomView(badgeView);
            badgeView.setText(title);
            tabBadgeViews.add(badgeView);
            tabLayout.addTab(tab);
            idx++;
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null) {
                    return;
                }
                TabWithBadgeView tabWithBadgeView = (TabWithBadgeView) tab.getCustomView();
                tabWithBadgeView.setTextColor(Color.parseColor("#232323"));
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    TabWithBadgeView tabWithBadgeView = (TabWithBadgeView) tab.getCustomView();
                    tabWithBadgeView.setTextColor(Color.parseColor("#FB4337"));
                    tabWithBadgeView.hideBadge();
                    tabWithBadgeView.showRedDot(false);
                }
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_aigc_my_follow);
        titleBar.setTitle(R.string.my_msg);
        initViewPager();
        loadUnreadCounts();
    }
}
