/*
 * Shows a swipeable full-screen gallery of image URLs passed in through start(), which packs the
 * list and a starting page into a Bundle that onCreate reads back. initPager builds one zoomable
 * PhotoView per URL, loads each with Glide and hands the views to a ViewPager, whose page listener
 * keeps an "n/total" label current. A tap on an image closes the screen, and a long press opens a
 * save dialog that saves a bitmap taken from that view to the gallery.
 */
package com.pelnotia.gamebox.ui.circle;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.base.common.ViewPagerAdapter;
import com.pelnotia.gamebox.base.glide.GlideManager;
import com.pelnotia.gamebox.base.glide.GlideRequestBuilder;
import com.pelnotia.gamebox.base.util.BitmapUtils;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.ui.common.SavePhotoDialogFragment;
import com.pelnotia.gamebox.view.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PreViewImageActivity extends BaseActivity {
    private ViewPager viewPager;
    private TextView indexText;
    /**
     * Zero-based page to open first; onCreate takes it from the "index" extra and falls back to 1
     * when the extra is absent.
     */
    private int startIndex;// 图片下标
    private List<String> imageUrls;

    private void initPager() {
        viewPager = (ViewPager) findView(R.id.vp_pic);
        indexText = (TextView) findView(R.id.tv_index);
        LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        List<View> list = new ArrayList<>();
        // Without a URL list no adapter is set, so the pager stays empty and the label keeps its
        // layout text.
        if(imageUrls == null){
            return;
        }
        final int size = imageUrls.size();
        for (int index = 0; index < size; index++) {
            String url = imageUrls.get(index);
            final PhotoView photoView = new PhotoView(this);
            photoView.setLayoutParams(imgLayoutParams);
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showSaveDialog(photoView);
                    return false;
                }
            });
            // The placeholder shows until the image arrives, skipMemoryCache keeps these large
            // images out of Glide's memory cache, and dontAnimate turns off the fade when the
            // image is set.
            GlideRequestBuilder<Drawable> builder = GlideManager.with(this).load(url);
            builder.placeholder(R.drawable.ic_default_img);
            builder.dontAnimate();
            builder.skipMemoryCache();
            builder.into(photoView);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            list.add(photoView);
        }

        if (viewPager != null) {
            ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(list);
            viewPager.setAdapter(viewPagerAdapter);
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // position is zero-based, so one is added: on the third of five pages the
                    // label reads "3/5".
                    indexText.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, size));
                }

            });
            viewPager.setCurrentItem(startIndex);
            // The opening page's label is written here so it shows before any swipe; with
            // startIndex 2 and four URLs it reads "3/4".
            indexText.setText(String.format(Locale.getDefault(), "%d/%d", startIndex + 1, size));
        }
    }

    private void saveBitmap(Bitmap bitmap) {
        // The toast shows the path returned by saveToGallery; a null result shows nothing.
        String path = BitmapUtils.saveToGallery(this, bitmap);
        if (path != null) {
            ToastUtils.showText(getString(R.string.save_success_to_path_, path));
        }
    }
    private void showSaveDialog(final PhotoView photoView) {
        try {
            SavePhotoDialogFragment dialogFragment = new SavePhotoDialogFragment();
            dialogFragment.setSaveListener(new SavePhotoDialogFragment.SaveListener() {
                @Override
                public void onSave() {
                    // The bitmap is taken from the PhotoView itself when Save is chosen; the URL
                    // is not fetched again.
                    saveBitmap(BitmapUtils.captureView(photoView));
                }
            });
            dialogFragment.showSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * images is cast to ArrayList for the Bundle, so callers must pass an ArrayList; index is the
     * zero-based page to open first.
     */
    public static void start(List<String> images, int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putStringArrayList("imgList", (ArrayList<String>)images);
        CommonUtils.startActivityFromTop(PreViewImageActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_preview_image);
        startIndex = getIntent().getIntExtra("index", 1);
        imageUrls = getIntent().getStringArrayListExtra("imgList");
        initPager();
    }
}
