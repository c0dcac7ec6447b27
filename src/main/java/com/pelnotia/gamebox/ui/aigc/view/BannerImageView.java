/*
 * Shows a swipeable image banner with a page-number label and a row of dot indicators, and opens a
 * full-screen zoomable preview when an image is tapped. setImageList drives the data: it rebuilds
 * the dots in the container given by setIndicator, hands the URL list to the pager adapter, clamps
 * the current position and selects it. selectPage updates the label, the dot backgrounds and the
 * BannerListener, for both swipes and programmatic selection. The nested loader routes the preview
 * screen's image loading through Glide.
 */
package com.pelnotia.gamebox.ui.aigc.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.util.ImageLoadUtils;
import com.pelnotia.gamebox.helper.StringFormatter;
import com.previewlibrary.enitity.IThumbViewInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图
 */

public class BannerImageView extends LinearLayout {
    private ViewPager viewPager;
    private BannerPagerAdapter pagerAdapter;
    private TextView pageText;
    /**
     * Kept across setImageList calls and clamped to the last index when the new list is shorter.
     */
    private int currentPosition = 0;

    /**
     * Shared by reference with the pager adapter after setImageList; the label and dots are sized
     * from it.
     */
    private List<String> imageUrls = new ArrayList<>();
    /**
     * One dot per image in image order, indexed by selectPage with the same positions as
     * imageUrls.
     */
    private List<ImageView> indicatorViews = new ArrayList<>();

    private BannerListener listener;
    /**
     * Supplied by setIndicator, which must be called before setImageList because that method
     * clears and fills it.
     */
    private ViewGroup indicatorContainer;

    public BannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_banner_view, this);
        viewPager = (ViewPager) findViewById(R.id.vp_banner);
        pageText = (TextView) findViewById(R.id.tv_page);

        pagerAdapter = new BannerPagerAdapter();

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(createPageChangeListener());

        // Registers the Glide-based loader with the preview library's singleton each time a banner
        // is constructed.
        com.previewlibrary.ZoomMediaLoader.getInstance().init(new PreviewImageLoader());
    }

    private ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Passes false because the pager has already moved to this page.
                selectPage(i, false);
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };
    }

    public String getImageUrl(int position) {
        return imageUrls.get(position);
    }

    /**
     * Only redraws pages for the current data; dots and the label are not rebuilt.
     */
    public void refresh() {
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * needPagerScroll moves the pager itself; the swipe listener passes false. The label is
     * one-based, e.g. position 2 of 5 images shows 3/5. Dots are reset for every index below
     * imageUrls.size(), so indicatorViews must hold at least that many, as setImageList ensures.
     */
    public void selectPage(int position, boolean needPagerScroll) {
        currentPosition = position;
        if (needPagerScroll) {
            viewPager.setCurrentItem(position);
        }

        pageText.setText(position + 1 + "/" + imageUrls.size());
        for (int i = 0; i < imageUrls.size(); i++) {
            ImageView indicatorView = indicatorViews.get(i);
            if (i == currentPosition) {
                indicatorView.setBackgroundResource(R.drawable.aigc_pager_selected);
            } else {
                indicatorView.setBackgroundResource(R.drawable.aigc_pager_un_selected);
            }
        }

        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    public void setBannerImageViewListener(BannerListener listener) {
        this.listener = listener;
    }

    /**
     * Removes current pages and dots, builds one 20x20 px dot with 5 px side margins per image,
     * resets the adapter and reselects. Example: current position 4 with a new list of 3 images
     * selects index 2 and shows 3/3.
     */
    public void setImageList(List<String> imageList) {
        this.imageUrls = imageList;
        // Pages are dropped so the adapter recreates them for the new URLs, along with
        // getItemPosition forcing recreation.
        viewPager.removeAllViews();
        indicatorContainer.removeAllViews();

        indicatorViews = new ArrayList<>();
        for (int i = 0; i < imageList.size(); i++) {
            ImageView indiator = new ImageView(getContext());
            LayoutParams layoutParams = new LayoutParams(20, 20);
            layoutParams.setMargins(5, 0, 5, 0);
            indiator.setLayoutParams(layoutParams);

            indicatorViews.add(indiator);
            indicatorContainer.addView(indiator);
        }

        pagerAdapter.setImageUrls(imageUrls);
        pagerAdapter.notifyDataSetChanged();

        if (currentPosition >= imageUrls.size()) {
            currentPosition = imageUrls.size() - 1;
        }
        selectPage(currentPosition, true);
    }

    public void setIndicator(ViewGroup indicatorContainer) {
        this.indicatorContainer = indicatorContainer;
    }

    /**
     * Parcelable item passed to the preview library for one image; only url is set here, bounds
     * and videoUrl stay null and caption empty. Fields are written and read in the same order:
     * url, bounds, caption, videoUrl.
     */
    private static class BannerPreviewItem implements IThumbViewInfo {

        private String url;
        private Rect bounds;
        private String caption = "";
        private String videoUrl;

        @Override
        public Rect getBounds() {
            return bounds;
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String getVideoUrl() {
            return videoUrl;
        }

        public BannerPreviewItem(String url) {
            this.url = url;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.url);
            dest.writeParcelable(this.bounds, flags);
            dest.writeString(this.caption);
            dest.writeString(this.videoUrl);
        }

        protected BannerPreviewItem(Parcel in) {
            this.url = in.readString();
            this.bounds = in.readParcelable(Rect.class.getClassLoader());
            this.caption = in.readString();
            this.videoUrl = in.readString();
        }

        /**
         * Lets the preview library rebuild items from a Parcel, as Parcelable requires.
         */
        public static final Creator<BannerPreviewItem> CREATOR = new Creator<BannerPreviewItem>() {
            @Override
            public BannerPreviewItem createFromParcel(Parcel source) {
                return new BannerPreviewItem(source);
            }

            @Override
            public BannerPreviewItem[] newArray(int size) {
                return new BannerPreviewItem[size];
            }
        };
    }

    /**
     * Non-static so destroyItem can reach viewPager and pages can use the outer listener and
     * context.
     */
    public class BannerPagerAdapter extends PagerAdapter {
        private List<String> imageUrls;

        @Override
        public int getCount() {
            // A null list, before setImageList, counts as zero pages.
            return imageUrls == null ? 0 : imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the ImageView itself, as returned by instantiateItem.
            return object == view;
        }

        @Override
        public int getItemPosition(Object object) {
            // -2: position none, forces pages to be recreated on refresh
            return -2;
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int i, Object object) {
            ImageView child = (ImageView) object;
            // Removes from viewPager directly, which is the same container instantiateItem adds
            // pages to.
            viewPager.removeView(child);
        }

        public void setImageUrls(List<String> imageUrls) {
            this.imageUrls = imageUrls;
        }

        /**
         * Builds a new ImageView for every page. The returned view is the object that
         * isViewFromObject compares and destroyItem removes.
         */
        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            final String url = imageUrls.get(position);
            ImageView imageView = new ImageView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setLayoutParams(params);
            viewGroup.addView(imageView);

            // A tap builds preview items for the whole list, each URL passed through
            // getResourceUrl, opens the preview at the tapped index, then notifies the listener.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<IThumbViewInfo> items = new ArrayList<>();
                    for (String imageUrl : imageUrls) {
                        BannerPreviewItem previewItem = new BannerPreviewItem(StringFormatter.getResourceUrl(imageUrl));
                        items.add(previewItem);
                    }

                    // The cast requires this banner's context to be an Activity.
                    com.previewlibrary.GPreviewBuilder builder = com.previewlibrary.GPreviewBuilder.from((Activity) BannerImageView.this.getContext());
                    builder.setData(items);
                    builder.setCurrentIndex(position);
                    builder.setSingleFling(true);
                    builder.setDrag(true);
                    builder.setType(com.previewlibrary.GPreviewBuilder.IndicatorType.Number);
                    builder.start();

                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });

            imageView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClick(position);
                    }
                    // Returning false leaves the long press unconsumed, so other handling can
                    // still run.
                    return false;
                }
            });
            // The returned view is the page key that isViewFromObject and destroyItem work with.
            ImageLoadUtils.loadImage(viewGroup.getContext(), StringFormatter.getResourceUrl(url), imageView);
            return imageView;
        }
    }

    /**
     * Subclasses must implement onPageSelected; the click callbacks default to doing nothing.
     */
    public static abstract class BannerListener {

        public void onItemClick(int position) {
        }

        public void onItemLongClick(int position) {
        }

        public abstract void onPageSelected(int position);
    }

    /**
     * Loader the preview library calls: GIFs cache source data and skip animation, still images
     * load as fitted bitmaps.
     */
    private static class PreviewImageLoader implements com.previewlibrary.loader.IZoomMediaLoader {

        @Override
        public void clearMemory(Context context) {
            Glide.get(context).clearMemory();
        }

        @Override
        public void onStop(Fragment activity) {
            Glide.with(activity).onStop();
        }

        @Override
        public void displayGifImage(Fragment fragment, String url, ImageView imageView, com.previewlibrary.loader.MySimpleTarget loadCallback) {
            // The listener returns false, so Glide still puts the GIF into imageView after the
            // callback.
            Glide.with(fragment).asGif().load(url).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA).dontAnimate())
                    .listener(new RequestListener<GifDrawable>() {
                @Override
                public boolean onResourceReady(GifDrawable resource, Object model,
                        Target<GifDrawable> target, DataSource dataSource,
                        boolean isFirstResource) {
                    loadCallback.onResourceReady();
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                    // The Glide exception is not passed on; the callback receives null.
                    loadCallback.onLoadFailed(null);
                    return false;
                }
            }).into(imageView);
        }

        @Override
        public void displayImage(Fragment fragment, String url, ImageView imageView, com.previewlibrary.loader.MySimpleTarget loadCallback) {
            // A SimpleTarget is used instead of a view target, so the bitmap is set on imageView
            // by hand after the callback.
            Glide.with(fragment).asBitmap().load(url).apply(new RequestOptions().fitCenter()).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    loadCallback.onResourceReady();
                    imageView.setImageBitmap(resource);
                }
            });
        }
    }
}
