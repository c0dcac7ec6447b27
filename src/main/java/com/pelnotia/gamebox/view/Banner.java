/*
 * Shows a looping, swipeable strip of banner pages with a row of indicator dots along the bottom
 * edge. init stacks the LoopViewPager and the dot RadioGroup in this layout. showBanners inflates
 * one page per BannerInfo, builds one dot per distinct banner, and ties the pager's selected page
 * to the checked dot. isHot, isShowTitle and dotSpace are read only inside showBanners, so their
 * setters must be called before it to affect the pages.
 */
package com.pelnotia.gamebox.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.base.view.RectLayout;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.BannerInfo;
import com.pelnotia.gamebox.helper.UrlHelper;
import com.pelnotia.gamebox.ui.topline.TopLineDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner view
 */
public class Banner extends RectLayout {

    /**
     * Holds the inflated banner pages; its page indexes can run past the dot count when the
     * banners are duplicated.
     */
    private LoopViewPager viewPager;
    /**
     * The dots are disabled RadioButtons, so a tap cannot check them; only the page listener moves
     * the check.
     */
    private RadioGroup dotGroup;
    private boolean isHot = false;
    // 是否显示标题
    private boolean isShowTitle = true;
    // dot之间的空间大小
    private int dotSpace;
    /**
     * Kept so the next showBanners call can remove the listener it replaces, instead of stacking
     * another one that still uses an older count.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    public Banner(Context context) {
        super(context);
        init(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        viewPager = new LoopViewPager(context);
        dotGroup = new RadioGroup(context);
        dotGroup.setGravity(Gravity.CENTER);
        dotGroup.setOrientation(LinearLayout.HORIZONTAL);
        addView(viewPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The dot row overlays the bottom of the pager at a fixed 24dp until setDotHeight or
        // setDotBottomMargin rewrite its layout params.
        lp.gravity = Gravity.BOTTOM;
        lp.height = ViewUtils.dpToPx(24.0f);
        addView(dotGroup, lp);
    }

    /**
     * 是否为空
     */
    public boolean isEmpty() {
        // Dots are only created for two or more banners, so a banner showing a single page also
        // reports empty here.
        return dotGroup.getChildCount() == 0;
    }

    /**
     * 显示广告页
     */
    public void showBanners(List<BannerInfo> data, FrameLayout.LayoutParams lp) {
        if (CommonUtils.isEmpty(data)) return;
        // Taken before any duplication; it is both the number of dots and the modulus that maps
        // pages back to dots.
        final int count = data.size();
        // Two or three banners are appended to their own list, giving four or six pages while the
        // dots stay at two or three; the caller's list itself grows.
        if (data.size() == 2 || data.size() == 3) {
            data.addAll(data);
        }
        List<View> pageViews = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0, size = data.size(); i < size; i++) {
            final View pageView = inflater.inflate(R.layout.item_game_banner, this, false);
            if (isHot) {
                pageView.findViewById(R.id.img_hot).setVisibility(View.VISIBLE);
            }

            CardView cardView = (CardView) pageView.findViewById(R.id.box_banner);
            // A non-null lp replaces the card's layout params on every page, which lets the caller
            // size the card.
            if (lp != null) {
                cardView.setLayoutParams(lp);
            }

            BannerInfo bannerInfo = data.get(i);
            VImageView ivBanner = (VImageView) pageView.findViewById(R.id.iv_banner);
            ivBanner.load(bannerInfo.cover);
            // The tag carries the BannerInfo to the click handler, which reads it back from the
            // clicked view.
            ivBanner.setTag(bannerInfo);
            ivBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BannerInfo info = (BannerInfo) v.getTag();
                    // types 1 opens the detail screen with url, share url, title, content and
                    // cover; any other value goes to the deep link handler, which is asked for
                    // login when loginin is 1.
                    if (1 == info.types) {
                        TopLineDetailActivity.launchWithUrl(info.url,info.share_url, info.title, info.content, info.cover);
                    } else {
                        UrlHelper.handleDeepLink(getContext(), info.url, info.loginin == 1);
                    }
                }
            });

            TextView textView = (TextView) pageView.findViewById(R.id.tv_title);
            if (isShowTitle) {
                textView.setText(bannerInfo.title);
            } else {
                // With titles off, the text is GONE while its background is only INVISIBLE, so the
                // background keeps its space in the page layout.
                textView.setVisibility(GONE);
                pageView.findViewById(R.id.view_title_bg).setVisibility(View.INVISIBLE);
            }

            pageViews.add(pageView);
        }
        // Dots are rebuilt only for more than one banner; each dot's id equals its index, so
        // dotGroup.check can address it directly.
        if (count > 1) {
            dotGroup.removeAllViews();
            for (int i = 0; i < count; i++) {
                RadioButton dot = new RadioButton(getContext());
                dot.setButtonDrawable(R.drawable.banner_dot);
                // Half of dotSpace goes on each side, so neighbouring dots end up dotSpace apart.
                dot.setPadding(dotSpace / 2, 0, dotSpace / 2, 0);
                dot.setId(i);
                dot.setEnabled(false);
                dot.setChecked(i == 0);
                dotGroup.addView(dot);
            }
        }
        viewPager.setPageViews(pageViews);
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Maps a page to its dot: three banners become six pages, and page 4 checks dot 1
                // (4 % 3).
                dotGroup.check(position % count);
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setLoop(true);
    }

    /**
     * 设置小圆点底部Margin
     */
    public void setDotBottomMargin(int bottomPixels) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) dotGroup.getLayoutParams();
        lp.bottomMargin = bottomPixels;
        dotGroup.setLayoutParams(lp);
    }

    /**
     * 设置小圆点高度
     */
    public void setDotHeight(int height) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) dotGroup.getLayoutParams();
        lp.height = height;
        dotGroup.setLayoutParams(lp);
    }

    /**
     * 设置小圆点间隔
     */
    public void setDotSpaceWidth(int width) {
        dotSpace = width;
    }

    /**
     * 设置是否有热卖标签
     */
    public void setIsHot(boolean isHot) {
        this.isHot = isHot;
    }

    public void setIsShowTitle(boolean isShowTitle) {
        this.isShowTitle = isShowTitle;
    }
}
