package com.pelnotia.gamebox.ui.aigc.circle;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.TabPagerAdapter;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.ui.aigc.fragment.MyFansFragment;
import com.pelnotia.gamebox.ui.aigc.fragment.MyFollowFragment;
import com.pelnotia.gamebox.ui.aigc.view.AigcTabLayout;

import java.util.ArrayList;
import java.util.List;

public class AigcFollowActivity extends TitleActivity {
    private int userId;
    private boolean isSelf;
    private boolean isFans;

    private List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();
        Bundle bundle = new Bundle();
        bundle.putInt("userId", userId);

        Fragment myFollowFragment = new MyFollowFragment();
        myFollowFragment.setArguments(bundle);
        Fragment myFansFragment = new MyFansFragment();
        myFansFragment.setArguments(bundle);

        fragments.add(myFollowFragment);
        fragments.add(myFansFragment);
        return fragments;
    }

    private List<String> createTitles() {
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.follow));
        titles.add(getString(R.string.fans));
        return titles;
    }

    private void setupViewPager() {
        ViewPager viewPager = findView(R.id.vp_follow);
        TabLayout tabLayout = (AigcTabLayout) findView(R.id.tab_follow);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.setFragments(createFragments());
        adapter.setTitles(createTitles());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        if (isFans) {
            viewPager.setCurrentItem(1);
        }
    }

    public static void start(boolean isSelf, int userId, boolean isFans) {
        Bundle bundle = new Bundle();
        bundle.putInt("userId", userId);
        bundle.putBoolean("isSelf", isSelf);
        bundle.putBoolean("isFans", isFans);
        CommonUtils.startActivityFromTop(AigcFollowActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_aigc_my_follow);
        userId = getIntent().getIntExtra("userId", 0);
        isSelf = getIntent().getBooleanExtra("isSelf", false);
        isFans = getIntent().getBooleanExtra("isFans", false);
        if (isSelf) {
            titleBar.setTitle(R.string.my_follow);
        } else {
            titleBar.setTitle("TA的关注");
        }
        setupViewPager();
    }
}
