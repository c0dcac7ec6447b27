/*
 * Lets the user pick photos from the device albums in a four-column grid, with a slide-up album
 * list that switches the grid to another bucket. Tapping a cell's check box toggles that item's
 * selected flag and keeps selectedPhotos in step. Tapping the image opens PreViewAlbumActivity
 * with request code 528, and its result makes onActivityResult rebuild selectedPhotos from the
 * grid items' flags. The Finish button hands selectedPhotos to AlbumManager's selected list and
 * returns RESULT_OK. selectedCount, read from the launching intent, is how many photos the caller
 * already holds, and it caps new picks so the total stays within nine.
 */
package com.pelnotia.gamebox.ui.circle.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.GridSpacingDecoration;
import com.pelnotia.gamebox.base.listener.AnimatorEndListener;
import com.pelnotia.gamebox.base.util.AlbumManager;
import com.pelnotia.gamebox.base.util.AlbumManager.Album;
import com.pelnotia.gamebox.base.util.AlbumManager.ImageItem;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.base.util.ViewAnimator;
import com.pelnotia.gamebox.base.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalAlbumActivity extends TitleActivity implements View.OnClickListener {
    private RecyclerView categoryList;
    private FrameLayout categoryContainer;
    /**
     * Items of the default album (getImages(-1)), which seed the grid adapter's data.
     */
    private List<ImageItem> photos = new ArrayList<>();
    /**
     * Picks made on this screen, in the order chosen; entries are matched to grid items by path,
     * so they survive the grid being refilled from another album.
     */
    private List<ImageItem> selectedPhotos = new ArrayList<>();
    /**
     * Loaded in initPhotoList, which runs in onCreate; initCategoryList reads it later, when the
     * panel is first opened.
     */
    private List<Album> albums;
    private AlbumPhotoAdapter photoAdapter;
    private AlbumCategoryAdapter categoryAdapter;

    // 当前正在显示的相册 id
    private int selectedCategoryId = -1;
    /**
     * Number of photos the caller had already chosen before this screen opened, from the
     * "selectedNum" extra.
     */
    private int selectedCount;

    /**
     * A new pick is allowed while picks stay below nine minus the earlier ones: with selectedCount
     * 3 and five picks, 6 > 5 allows a sixth; with six picks, 6 > 6 refuses it.
     */
    private boolean canSelectMore() {
        return 9 - selectedCount > selectedPhotos.size();
    }

    /**
     * The list slides out over 300 ms, and the frag_category container is hidden only when the
     * animation ends, so finish() still sees the panel as open until then. The null check covers a
     * panel that was never built.
     */
    private void hideCategoryList() {
        if (categoryList == null) {
            return;
        }
        ViewAnimator.hideAnimated(categoryList, R.anim.slide_bottom_out, 300L, new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                hideView(R.id.frag_category);
            }
        });
    }

    /**
     * 初始化全局标题栏
     */
    private void initTitle() {
        titleBar.titleText.setTextColor(getResources().getColor(R.color.orange));
        titleBar.titleText.setText(R.string.photo);
        titleBar.publishText.setText(R.string.publish_dynamic);
        titleBar.rightButton.setText(R.string.finish);
        titleBar.rightButton.setTextColor(Color.parseColor("#66ff833b"));
        titleBar.rightButton.setOnClickListener(this);

        // Read here so canSelectMore and the preview launch know how many photos are already
        // taken.
        selectedCount = getIntent().getIntExtra("selectedNum", 0);
    }

    private void initCategoryList() {
        categoryList = findView(R.id.recyclerview_category);
        categoryList.setLayoutManager(new LinearLayoutManager(this));
        categoryAdapter = new AlbumCategoryAdapter();
        categoryAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The row's album name goes on the category label, the grid is emptied and
                // refilled with that bucket's images, and selectedCategoryId is updated before
                // notifyDataSetChanged so the check mark moves to the clicked row.
                setViewValue(R.id.tv_album_category, categoryAdapter.getData().get(position).name);
                photoAdapter.clear();
                selectedCategoryId = categoryAdapter.getData().get(position).bucketId;
                // selectedPhotos is left as it is, so picks from the previous album are kept.
                photoAdapter.addAll(AlbumManager.getInstance().getImages(selectedCategoryId));
                categoryAdapter.notifyDataSetChanged();
                hideCategoryList();
            }
        });
        categoryAdapter.setData(albums);
        categoryList.setAdapter(categoryAdapter);
    }

    /**
     * 初始化本地相册列表
     */
    private void initPhotoList() {
        RecyclerView photoList = findView(R.id.recyclerview_photo);
        photoList.setLayoutManager(new GridLayoutManager(this, 4));
        photoList.addItemDecoration(new GridSpacingDecoration(4, ViewUtils.dpToPx(1.0f), true));
        // Albums are loaded here, ahead of the lazily built category list that displays them.
        albums = AlbumManager.getInstance().getAlbums(true);
        photoAdapter = new AlbumPhotoAdapter();

        // -1 is also the starting value of selectedCategoryId, so the grid and the preview begin
        // on the same image list.
        List<ImageItem> friendPhoto = AlbumManager.getInstance().getImages(-1);
        photos.addAll(friendPhoto);
        photoAdapter.setData(photos);
        photoAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The preview gets the current album id and the tapped position so it can load the
                // same list and open on that image. selectedCount + selectedPhotos.size() tells it
                // how many are already chosen in total.
                PreViewAlbumActivity
                        .start(528, selectedCategoryId, position, selectedCount + selectedPhotos.size());
            }
        });

        photoList.setAdapter(photoAdapter);
    }

    private void initViews() {
        findViewAndClick(R.id.tv_album_category, this);
        categoryContainer = findViewAndClick(R.id.frag_category, this);
        initPhotoList();
    }

    /**
     * Removes the first entry with a matching path; breaking right after the remove stops the
     * for-each from stepping on over the changed list. Once no picks remain, the Finish button
     * goes back to its pale colour.
     */
    private void removeSelectedPhoto(String path) {
        if (selectedPhotos.size() == 0) {
            return;
        }
        for (ImageItem imageItem : selectedPhotos) {
            if (imageItem.path.equals(path)) {
                selectedPhotos.remove(imageItem);
                break;
            }
        }

        if (selectedPhotos.size() == 0) {
            titleBar.rightButton.setTextColor(Color.parseColor("#66ff833b"));
        }
    }

    /**
     * The panel is built the first time it is opened. The container is shown before the list
     * animates in.
     */
    private void showCategoryList() {
        if (categoryList == null) {
            initCategoryList();
        }
        showView(R.id.frag_category);
        ViewAnimator.show(categoryList, R.anim.slide_bottom_in);
    }

    /**
     * 开启此界面
     */
    public static void start(Activity activity, int requestCode, int selectedNum) {

        // Becomes selectedCount when this screen reads its intent in initTitle.
        Bundle extras = new Bundle();
        extras.putInt("selectedNum", selectedNum);
        CommonUtils.startActivityForResult(activity, LocalAlbumActivity.class, requestCode, extras);
    }

    /**
     * While the album panel is visible, a finish call (from back navigation or the Finish button)
     * only closes the panel; a later call leaves the screen.
     */
    @Override
    public void finish() {
        if (categoryContainer.getVisibility() == View.VISIBLE) {
            hideCategoryList();
        } else {
            super.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the preview launched with 528 are handled; the preview sets RESULT_OK
        // on every exit.
        if (Activity.RESULT_OK == resultCode && 528 == requestCode) {
            if (photoAdapter != null) {
                photoAdapter.notifyDataSetChanged();

                // First pass: for each grid item, the first pick with the same path is dropped
                // when that item is no longer flagged selected. The break right after the remove
                // stops the inner loop before shifted indexes are read. Picks with no matching
                // item in the current grid are kept.
                for (int i = 0; i < photoAdapter.getData().size(); i++) {
                    for (int j = 0; j < selectedPhotos.size(); j++) {
                        if (!selectedPhotos.get(j).path.equals(photoAdapter.getData().get(i).path)) {
                            continue;
                        } else {
                            if (!photoAdapter.getData().get(i).selected) {
                                selectedPhotos.remove(j);
                            }
                            break;
                        }

                    }
                }


                // Second pass: every flagged grid item whose path is not yet in selectedPhotos is
                // appended, so a photo picked in the preview is added once.
                for (int i = 0; i < photoAdapter.getData().size(); i++) {
                    if (photoAdapter.getData().get(i).selected) {
                        boolean isContain = false;
                        for (int j = 0; j < selectedPhotos.size(); j++) {
                            if (!selectedPhotos.get(j).path.equals(photoAdapter.getData().get(i).path)) {
                                continue;
                            } else {
                                isContain = true;
                                break;
                            }
                        }
                        if (!isContain) {
                            selectedPhotos.add(photoAdapter.getData().get(i));
                        }
                    }
                }

                // The button colour follows whether any pick remains after the reconciliation.
                if (selectedPhotos.size() == 0) {
                    titleBar.rightButton.setTextColor(Color.parseColor("#66ff833b"));
                } else {
                    titleBar.rightButton.setTextColor(getResources().getColor(R.color.orange));
                }


            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_album_category:
                // The album label toggles the panel open and closed.
                if (View.GONE == categoryContainer.getVisibility()) {
                    showCategoryList();
                } else {
                    hideCategoryList();
                }
                break;

            // A click on the container itself also closes the panel.
            case R.id.frag_category:
                if (categoryContainer.getVisibility() == View.VISIBLE) {
                    hideCategoryList();
                }
                break;

            case R.id.tv_title_right:
                // Finish does nothing without picks. Otherwise the picks are appended to
                // AlbumManager's existing selected list, or the list itself is stored there when
                // none exists.
                if (selectedPhotos.size() == 0) {
                    return;
                }
                if(AlbumManager.getInstance().getSelected()!=null){
                    AlbumManager.getInstance().getSelected().addAll(selectedPhotos);
                }else {
                    AlbumManager.getInstance().setSelected(selectedPhotos);
                }
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_local_album);
        initTitle();
        initViews();
    }

    /**
     * 相册分类
     */
    private class AlbumCategoryAdapter extends BaseRecyclerAdapter<Album> {
        @Override
        public int getItemLayout(int itemViewType) {
            return R.layout.item_album_category;
        }

        /**
         * The row shows the cover, the name and the image count, which is 0 when the album's list
         * is null. The check mark shows only on the row whose bucketId equals selectedCategoryId;
         * INVISIBLE rather than GONE keeps every row the same size.
         */
        @Override
        public void bindItem(BaseViewHolder2 holder, Album itemData, int position) {
            holder.getViewWithTag(R.id.img_cover, itemData.coverPath);
            holder.getViewWithTag(R.id.tv_category_name, itemData.name);
            List<ImageItem> images = itemData.images;
            int imageCount = images == null ? 0 : images.size();
            holder.getViewWithTag(R.id.tv_photo_num, getString(R.string.photo_num, imageCount));
            ImageView view = (ImageView) holder.getView(R.id.img_category_selected);
            if (selectedCategoryId == itemData.bucketId) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 本地相册图片列表
     */
    private class AlbumPhotoAdapter extends BaseRecyclerAdapter<ImageItem> {
        @Override
        public int getItemLayout(int itemViewType) {
            return R.layout.item_gridview_album_photo;
        }

        /**
         * A selected cell gets the darker overlay and a checked box.
         */
        @Override
        public void bindItem(BaseViewHolder2 holder, ImageItem itemData, int position) {
            holder.getViewWithTag(R.id.img_pic, itemData.path);

            View viewBg = holder.getView(R.id.view_bg);
            CheckedTextView checkedTextView = (CheckedTextView) holder.getView(R.id.cb_selected);
            checkedTextView.setChecked(itemData.selected);
            if (itemData.selected) {
                viewBg.setBackgroundColor(Color.parseColor("#7f000000"));
            } else {
                viewBg.setBackgroundColor(Color.parseColor("#33000000"));
            }

            // The position is stored on the check box, and the click reads it back from the tag.
            checkedTextView.setTag(position);
            checkedTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A selected item is cleared and removed from the picks by path. An unselected
                    // one is picked only when canSelectMore allows it, which also switches Finish
                    // to orange. A refused pick shows the limit toast and returns before the
                    // redraw, since nothing changed.
                    int position = (int) v.getTag();
                    ImageItem imageItem = getItem(position);
                    if (imageItem.selected) {
                        imageItem.selected = false;
                        removeSelectedPhoto(imageItem.path);
                    } else if (canSelectMore()) {
                        imageItem.selected = true;
                        selectedPhotos.add(imageItem);
                        titleBar.rightButton.setTextColor(getResources().getColor(R.color.orange));
                    } else {
                        ToastUtils.showResText(R.string.tip_photo_selected_max_num);
                        return;
                    }
                    photoAdapter.notifyItemChanged(position);
                }
            });
        }
    }
}
