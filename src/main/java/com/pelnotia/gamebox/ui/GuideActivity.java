/*
 * Shows a first-run guide: four full-screen images in a ViewPager with a tab indicator. The skip
 * button shows on all but the last page and the start button on the last. Both buttons open
 * MainActivity and finish the guide. A version number is written to AppCache as soon as the screen
 * is created, and the back key is swallowed, so leaving means tapping a button.
 */
package com.pelnotia.gamebox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.account.AppCache;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.base.common.ViewPagerAdapter;
import com.pelnotia.gamebox.view.smartTabLayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>描述:</b>引导页面<br>
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The page count and the last-page check in onPageSelected both come from this array's length.
     */
    private int[] guideImages = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3, R.drawable.guide_4};
    private TextView startButton, ignoreButton;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                startActivity(new Intent(this, MainActivity.class));
                this.finish();
                break;

            case R.id.btn_ignore:
                startActivity(new Intent(this, MainActivity.class));
                this.finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_guide);
        initStatusBarView(findView(R.id.status_bar));

        // Written before any button is pressed, so the value is stored even if the guide is never
        // completed.
        AppCache.getAppCache().setLastVersion(271200);
        startButton = (TextView) findView(R.id.btn_start);
        ignoreButton = (TextView) findView(R.id.btn_ignore);
        startButton.setOnClickListener(this);
        ignoreButton.setOnClickListener(this);

        ViewPager viewPager = (ViewPager) findView(R.id.vp_guide);

        // One layout-params instance is shared by all image views, each filling the pager.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        List<View> imageViews = new ArrayList<>(guideImages.length);
        for (int guideImage : guideImages) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(guideImage);

            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(imageView);
        }
        viewPager.setAdapter(new ViewPagerAdapter(imageViews));
        SmartTabLayout indicator = (SmartTabLayout) findView(R.id.indicator);
        // Bound after the adapter is set, so the indicator can build one tab per page.
        indicator.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                // With four images the last index is 3: selecting page 3 shows start and hides
                // ignore, and pages 0 to 2 do the reverse. Before the first page change,
                // visibility is whatever the layout sets.
                if (position == guideImages.length - 1) {
                    startButton.setVisibility(View.VISIBLE);
                    ignoreButton.setVisibility(View.GONE);
                } else {
                    startButton.setVisibility(View.GONE);
                    ignoreButton.setVisibility(View.VISIBLE);
                }
            }

            public void onPageScrollStateChanged(int state) {

            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
    }

    @Override
    protected void refreshData() {

    }

    @Override
    public void onBackPressed() {

    }
}
