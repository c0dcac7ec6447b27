/*
 * Shows one album's images full screen in a ViewPager, with a position title and a select toggle
 * for the visible image. Toggling writes the selected flag onto the ImageItem in the list
 * AlbumManager returns for the album, and selectedTotal tracks how many items in that list are
 * flagged. Every exit goes through finish, which returns RESULT_OK so the caller reconciles its
 * picks. initTitle must run before initPager, because initPager reads the photos and index that
 * initTitle loads from the intent.
 */
package com.pelnotia.gamebox.ui.circle.album;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.ViewPagerAdapter;
import com.pelnotia.gamebox.base.glide.GlideManager;
import com.pelnotia.gamebox.base.glide.GlideRequestBuilder;
import com.pelnotia.gamebox.base.util.AlbumManager;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.view.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PreViewAlbumActivity extends TitleActivity implements View.OnClickListener {
    private ViewPager pager;
    /**
     * After onCreate, this holds only the photos chosen outside this album list.
     */
    private int selectedCount;

    private ImageView selectImage;
    /**
     * Mirrors the selected flag of the item on the visible page.
     */
    private boolean selected = false;
    /**
     * Count of items in photos whose selected flag is set.
     */
    private int selectedTotal = 0;

    private int index;
    private int categoryId;
    /**
     * 记录选中状态
     */
    private List<AlbumManager.ImageItem> photos;

    /**
     * With selectedNum 5 and two items already flagged here, onCreate leaves selectedCount at 3,
     * so a pick is allowed while selectedTotal < 6.
     */
    private boolean canSelectMore() {
        return selectedTotal < 9 - selectedCount;
    }

    /**
     * 初始化全局标题栏
     */
    private void initTitle() {
        titleBar.titleText.setTextColor(getResources().getColor(R.color.orange));
        titleBar.publishText.setText(R.string.publish_dynamic);
        titleBar.rightButton.setText(R.string.finish);
        titleBar.rightButton.setOnClickListener(this);

        // The keys match the extras written by start.
        categoryId = getIntent().getIntExtra("albumCategoryId", -1);
        index = getIntent().getIntExtra("index", 1);
        selectedCount = getIntent().getIntExtra("selectedNum", 0);
        photos = AlbumManager.getInstance().getImages(categoryId);
    }

    private void initPager() {
        pager = findView(R.id.vp_pic);
        selectImage = findView(R.id.img_select);
        findViewAndClick(R.id.ll_select, this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        List<View> views = new ArrayList<>();

        // A final local copy so the page listener can capture the list. With no list, the pager
        // gets no adapter and selectedTotal stays 0.
        final List<AlbumManager.ImageItem> photos = this.photos;
        if (photos == null)
            return;

        final int count = photos.size();

        // Each image becomes one PhotoView loaded through Glide with a placeholder and fitCenter;
        // tapping the image closes the preview. Flagged items are counted along the way.
        for (int i = 0; i < count; i++) {
            String path = photos.get(i).path;
            PhotoView imageView = new PhotoView(this);
            imageView.setLayoutParams(params);

            final GlideRequestBuilder<Drawable> request = GlideManager.with(this).load(path);
            request.placeholder(R.drawable.ic_default_img);
            request.fitCenter();
            request.into(imageView);

            views.add(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            if (this.photos.get(i).selected) {
                selectedTotal++;
            }
        }

        if (pager != null) {
            ViewPagerAdapter adapter = new ViewPagerAdapter(views);
            pager.setAdapter(adapter);

            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    index = position;
                    // The title is 1-based: position 2 of 10 images reads "3/10".
                    titleBar.titleText.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, count));

                    selected = photos.get(position).selected;
                    if (selected) {
                        selectImage.setImageResource(R.drawable.ic_preview_photo_selected);
                    } else {
                        selectImage.setImageResource(R.drawable.ic_preview_photo_select_normal);
                    }
                }
            });

            // When index is already the current page, such as 0, the pager reports no page change,
            // so the title and icon are set here directly.
            pager.setCurrentItem(index);
            titleBar.titleText.setText(String.format(Locale.getDefault(), "%d/%d", index + 1, count));
            if (this.photos.get(index).selected) {
                selected = true;
                selectImage.setImageResource(R.drawable.ic_preview_photo_selected);
            }
        }
    }


    /**
     * The Finish button turns pale when no item in this list is flagged and orange otherwise.
     */
    private void updateFinishButton() {
        if (selectedTotal == 0) {
            titleBar.rightButton.setTextColor(Color.parseColor("#66ff833b"));
        } else {
            titleBar.rightButton.setTextColor(getResources().getColor(R.color.orange));
        }
    }

    /**
     * 全屏浏览图片
     */
    public static void start(int requestCode, int categoryId, int index, int selectedNum) {
        // These keys are read back in initTitle.
        Bundle extras = new Bundle();
        extras.putInt("albumCategoryId", categoryId);
        extras.putInt("index", index);
        extras.putInt("selectedNum", selectedNum);
        CommonUtils.startActivityForResultFromTop(PreViewAlbumActivity.class, requestCode, extras);
    }

    @Override
    public void finish() {
        // RESULT_OK is set on every exit, including a tap on the image or back navigation, so the
        // caller always re-reads the flags.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_right:
                finish();
                break;
            case R.id.ll_select:
                if (null == photos || null == photos.get(index)) {
                    return;
                }

                // Unselecting is always allowed; selecting needs room under the limit.
                if (selected || canSelectMore()) {
                    if (selected) {
                        photos.get(index).selected = false;
                        selectImage.setImageResource(R.drawable.ic_preview_photo_select_normal);
                        selectedTotal--;
                    } else {
                        photos.get(index).selected = true;
                        selectImage.setImageResource(R.drawable.ic_preview_photo_selected);
                        selectedTotal++;
                    }
                    updateFinishButton();
                } else {
                    ToastUtils.showResText(R.string.tip_photo_selected_max_num);
                    return;
                }
                // selected flips only after the item changed; the limit branch returns first, so
                // the state stays as it was.
                selected = !selected;
                break;

            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_preview_album);
        initTitle();
        initPager();

        // The count passed in includes picks already flagged in this list, so subtracting
        // selectedTotal keeps them from counting twice: 5 passed with 2 flagged here leaves 3.
        selectedCount -= selectedTotal;
        updateFinishButton();
    }
}
