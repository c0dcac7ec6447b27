package com.pelnotia.gamebox.ui.aigc.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcel;
import android.support.v4.app.g_2;
import android.support.v4.view.ViewPager;
import android.support.v4.view.r;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.n.p;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.util.ImageLoadUtils;
import com.pelnotia.gamebox.helper.StringFormatter;
import com.previewlibrary.c.a;

import e.b.a.r.f_2;
import e.b.a.r.k.i_2;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图
 */

public class BannerImageView extends LinearLayout {
    /**
     * Image pager with a "n/total" label and one dot indicator per image.
     */
    private ViewPager viewPager;
    private BannerPagerAdapter pagerAdapter;
    private TextView pageText;
    /**
     * Kept across setImageList calls and clamped to the new size, so a refresh stays on the same
     * page when it still exists.
     */
    private int currentPosition = 0;

    private List<String> imageUrls = new ArrayList<>();
    private List<ImageView> indicatorViews = new ArrayList<>();

    private BannerListener listener;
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
        viewPager.c(createPageChangeListener());

        com.previewlibrary.b.a().c(new PreviewImageLoader());
    }

    private ViewPager.j createPageChangeListener() {
        return new ViewPager.j() {
            @Override
            public void C(int i) {
                // Passes false so this path never calls setCurrentItem.
                selectPage(i, false);
            }

            @Override
            public void e(int i, float v, int i1) {
            }

            @Override
            public void z(int i) {

            }
        };
    }

    /**
     * Throws for a position outside the current list, as List.get does.
     */
    public String getImageUrl(int position) {
        return imageUrls.get(position);
    }

    public void refresh() {
        pagerAdapter.l();
    }

    /**
     * Precondition: indicatorViews holds one view per URL, as built by setImageList. The label is
     * 1-based, e.g. position 2 of 5 reads "3/5".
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
     * Precondition: setIndicator must have been called first, or indicatorContainer is null here.
     * The list is stored as given, not copied, and the adapter shares the same object.
     */
    public void setImageList(List<String> imageList) {
        this.imageUrls = imageList;
        viewPager.removeAllViews();
        indicatorContainer.removeAllViews();

        indicatorViews = new ArrayList<>();
        for (int i = 0; i < imageList.size(); i++) {
            ImageView indiator = new ImageView(getContext());
            // Sizes are in pixels: 20x20 dots with 5 px side margins, not scaled for screen
            // density.
            LayoutParams layoutParams = new LayoutParams(20, 20);
            layoutParams.setMargins(5, 0, 5, 0);
            indiator.setLayoutParams(layoutParams);

            indicatorViews.add(indiator);
            indicatorContainer.addView(indiator);
        }

        pagerAdapter.setImageUrls(imageUrls);
        pagerAdapter.l();

        // With an empty list this gives -1. The label then reads "0/0" and the listener receives
        // -1.
        if (currentPosition >= imageUrls.size()) {
            currentPosition = imageUrls.size() - 1;
        }
        selectPage(currentPosition, true);
    }

    public void setIndicator(ViewGroup indicatorContainer) {
        this.indicatorContainer = indicatorContainer;
    }

    /**
     * Parcelable item for the preview screen. Only url is set from the constructor. bounds and
     * videoUrl stay null unless read from a parcel.
     */
    private static class BannerPreviewItem implements a {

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
            // Field order here must match the Parcel constructor: url, bounds, caption, videoUrl.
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
         * Parcelable requires this static CREATOR to rebuild items from a parcel.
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

    public class BannerPagerAdapter extends r {
        private List<String> imageUrls;

        @Override
        public int e() {
            // Returns 0 until setImageUrls has been called.
            return imageUrls == null ? 0 : imageUrls.size();
        }

        @Override
        public boolean k(View view, Object object) {
            // Each page object is the ImageView itself, as returned by j.
            return object == view;
        }

        @Override
        public int f(Object object) {
            // -2: position none, forces pages to be recreated on refresh
            return -2;
        }

        @Override
        public void b(ViewGroup viewGroup, int i, Object object) {
            ImageView child = (ImageView) object;
            // Removes from viewPager directly, which is the same container j adds pages to.
            viewPager.removeView(child);
        }

        public void setImageUrls(List<String> imageUrls) {
            this.imageUrls = imageUrls;
        }

        /**
         * Builds a new ImageView for every page. The returned view is the object that k compares
         * and b removes.
         */
        @Override
        public Object j(ViewGroup viewGroup, int position) {
            final String url = imageUrls.get(position);
            ImageView imageView = new ImageView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setLayoutParams(params);
            viewGroup.addView(imageView);

            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preview gets every URL, not only this page, and opens at this position.
                    List<a> items = new ArrayList<>();
                    for (String imageUrl : imageUrls) {
                        BannerPreviewItem previewItem = new BannerPreviewItem(StringFormatter.getResourceUrl(imageUrl));
                        items.add(previewItem);
                    }

                    // The cast needs the view's context to be an Activity, or the click throws
                    // ClassCastException.
                    com.previewlibrary.a builder = com.previewlibrary.a.a((Activity) BannerImageView.this.getContext());
                    builder.c(items);
                    builder.b(position);
                    builder.e(true);
                    builder.d(true);
                    builder.f(com.previewlibrary.a.a_2.Number);
                    builder.g();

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
                    // Returning false leaves the long press unconsumed, so releasing the touch can
                    // still fire the click and open the preview.
                    return false;
                }
            });
            ImageLoadUtils.loadImage(viewGroup.getContext(), StringFormatter.getResourceUrl(url), imageView);
            return imageView;
        }
    }

    /**
     * Abstract class rather than interface, so callers need only implement onPageSelected. The
     * click callbacks default to no-ops.
     */
    public static abstract class BannerListener {

        public void onItemClick(int position) {
        }

        public void onItemLongClick(int position) {
        }

        public abstract void onPageSelected(int position);
    }

    private static class PreviewImageLoader implements com.previewlibrary.d.a {

        @Override
        public void a(Context context) {
            e.b.a.e_2.c(context).b();
        }

        @Override
        public void b(g_2 activity) {
            e.b.a.e_2.u(activity).g();
        }

        @Override
        public void c(g_2 fragment, String url, ImageView imageView, com.previewlibrary.d.b loadCallback) {
            e.b.a.e_2.u(fragment).n().p(url).a(new e.b.a.r.g_2().k(com.bumptech.glide.load.n.i_2.c_3).n())
                    .n(new f_2<com.bumptech.glide.load.p.g.c>() {
                @Override
                public boolean h(com.bumptech.glide.load.p.g.c resource, Object model,
                        i_2<com.bumptech.glide.load.p.g.c> target, com.bumptech.glide.load.a dataSource,
                        boolean isFirstResource) {
                    loadCallback.a(null);
                    return false;
                }

                @Override
                public boolean f(p e, Object model, i_2<com.bumptech.glide.load.p.g.c> target, boolean isFirstResource) {
                    loadCallback.b();
                    return false;
                }
            }).k(imageView);
        }

        @Override
        public void d(g_2 fragment, String url, ImageView imageView, com.previewlibrary.d.b loadCallback) {
            e.b.a.e_2.u(fragment).h().p(url).a(new e.b.a.r.g_2().q()).h(new e.b.a.r.k.g_2<Bitmap>() {
                @Override
                public void d(Bitmap resource, e.b.a.r.l.b<? super Bitmap> transition) {
                    loadCallback.b();
                    imageView.setImageBitmap(resource);
                }
            });
        }
    }
}
