/*
 * Lets the user write a text post, attach up to nine local photos, pick a circle and publish.
 * Photos come from LocalAlbumActivity (request 288) and the circle from ChooseCircleActivity
 * (request 272), both returned through onActivityResult. With photos attached, submit registers
 * this activity with UploadManager and starts UploadPhotoService. Each onSuccess or onFail marks
 * the matching PendingImage, and once no tasks remain publish() sends the text with the joined
 * image ids, or the user is told an upload failed. Text-only posts publish at once, and a
 * successful publish posts an ArticleEvent and closes the screen.
 */
package com.pelnotia.gamebox.ui.circle;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.EventMessage;
import com.pelnotia.gamebox.base.common.GridSpacingDecoration;
import com.pelnotia.gamebox.base.listener.SimpleTextWatcher;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.http.upload.UploadListener;
import com.pelnotia.gamebox.base.util.AlbumManager;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.bean.PostImgInfo;
import com.pelnotia.gamebox.event.ArticleEvent;
import com.pelnotia.gamebox.service.UploadPhotoService;
import com.pelnotia.gamebox.ui.circle.album.LocalAlbumActivity;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.ui.redpacket.ChooseCircleActivity;
import com.pelnotia.gamebox.user.UploadManager;
import com.pelnotia.gamebox.user.UserManager;
import okhttp3.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishDynamicActivity extends TitleActivity implements View.OnClickListener, UploadListener {
    private EditText contentEdit;
    private TextView remainderView;
    private TextView circleNameView;

    /**
     * This list is handed to the grid adapter in initRecycler; the item-click handler, the upload
     * callbacks and joinImageIds read photo state from it.
     */
    private List<PendingImage> images = new ArrayList<>();
    private ImageGridAdapter imageAdapter;
    /**
     * A single shared add tile that is re-added wherever the grid needs one; isAddButton keeps it
     * out of joinImageIds.
     */
    private PendingImage addItem;
    private String content;
    private View progressView;

    /**
     * -1 until a circle is picked; submit stops with a toast while it is still -1.
     */
    private int circleId = -1;

    private void submit() {
        if (-1 == circleId) {
            ToastUtils.showResText(R.string.tip_please_choose_circle);
            return;
        }
        content = contentEdit.getText().toString().trim();
        if (0 == content.length()) {
            ToastUtils.showResText(R.string.tip_input_content);
            return;
        }
        // The add tile alone gives a count of one, so a larger count means at least one photo must
        // be uploaded first.
        if (1 < imageAdapter.getDataCount()) {
            // The listener is registered before the service starts, so no result is missed; the
            // last upload callback then decides whether to publish.
            UploadManager.getInstance().addListener(this);
            Bundle bundle = new Bundle();
            bundle.putInt("action", 1);
            CommonUtils.startServiceFromTop(UploadPhotoService.class, bundle);

            progressView = showLoading();
            if (null != progressView) {
                progressView.setVisibility(View.VISIBLE);
            }
        } else {
            publish(); // 若没有图片上传，直接执行发布逻辑
        }
    }

    private String joinImageIds() {
        StringBuilder buffer = new StringBuilder();
        for (PendingImage image : images) {
            if (!image.isAddButton) {
                buffer.append(image.imageId).append(",");
            }
        }
        // Drops the trailing comma: ids 12 and 15 become "12,15". Needs at least one photo entry,
        // so publish calls it only when the grid holds more than one entry.
        return buffer.toString().substring(0, buffer.length() - 1);
    }

    /**
     * 从相册中选择图片的回调
     */
    private void addPhotos() {
        // The grid is rebuilt from the album's whole current selection rather than appended to, so
        // earlier photos stay only if they are still selected.
        List<AlbumManager.ImageItem> selected = AlbumManager.getInstance().getSelected();
        if (null == selected || 0 == selected.size() || null == imageAdapter) {
            return;
        }
        List<PendingImage> newImages = new ArrayList<>();
        for (AlbumManager.ImageItem imageItem : selected) {
            PendingImage ia = new PendingImage();
            ia.name = imageItem.name;
            ia.path = imageItem.path;
            ia.size = imageItem.size;
            ia.width = imageItem.width;
            ia.height = imageItem.height;
            ia.selected = imageItem.selected;

            newImages.add(ia);
        }
        imageAdapter.clear();

        // Nine is the photo limit and gets no add tile; four selected photos give five entries,
        // the last being the tile.
        if (9 != newImages.size()) {
            newImages.add(addItem);
        }
        imageAdapter.addAll(newImages);
    }

    // 初始化图片网格
    private void initRecycler() {
        addItem = new PendingImage();
        addItem.isAddButton = true;
        addItem.path = "";
        images.add(addItem);

        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(3, 0, false));

        imageAdapter = new ImageGridAdapter();
        imageAdapter.setData(images);
        imageAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                if (images.get(position).isAddButton) {
                    // Passes the entry count less one for the add tile.
                    LocalAlbumActivity.start(activity, 288, images.size() - 1);
                }
            }
        });
        recyclerView.setAdapter(imageAdapter);
    }

    private void initViews() {
        contentEdit = (EditText) findView(R.id.ed_content);
        remainderView = (TextView) findView(R.id.tv_remainder_count);
        circleNameView = (TextView) findViewAndClick(R.id.tv_choose_circle, this);

        contentEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Shows 140 minus the current length; 25 characters show 115.
                remainderView.setText(String.valueOf(140 - s.length()));
            }
        });
        initRecycler();
    }

    private boolean hasFailedUpload() {
        boolean hasFail = false;
        for (PendingImage image : images) {
            // Status 3 marks a failed upload; one such photo is enough to stop publishing.
            if (3 == image.status) {
                hasFail = true;
                break;
            }
        }
        return hasFail;
    }

    private void publish() {
        Map<String, Object> params = new HashMap<>();
        params.put("post_content", content);
        params.put("circle_id", circleId);
        // post_img is sent only when photos exist, as the comma-joined ids collected from upload
        // results.
        if (1 < imageAdapter.getDataCount()) {
            params.put("post_img", joinImageIds());
        }
        HttpRequest question = getRequestHelper();
        question.setAppPhpPath("CirclePublish/publish");
        question.setRequestId(1092);
        question.addParams(params);
        question.execute(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; a cancelled picker changes nothing.
        if (-1 == resultCode) {
            switch (requestCode) {
                case 288:
                    addPhotos();
                    break;
                case 272:
                    // circle_id falls back to -1 when absent, and submit still treats that as no
                    // circle chosen.
                    circleId = data.getIntExtra("circle_id", -1);
                    circleNameView.setText(data.getStringExtra("circle_name"));
                    circleNameView.setTextColor(Color.parseColor("#666666"));
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_publish_dynamic);
        titleBar.setTitle(R.string.publish_dynamic);
        titleBar.setRightText(R.string.publish);
        titleBar.setBackClickListener(this);
        titleBar.setRightClickListener(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Resets the shared album state and unregisters from UploadManager, so upload callbacks no
        // longer reach this finished activity.
        AlbumManager.resetInstance();
        UploadManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly: only the dialog's right button calls finish, and
        // the title bar's back button also routes here.
        TipDialog.Builder builder = TipDialog.newBuilder();
        builder.setContentRes(R.string.tip_do_not_publish_dynamic);
        builder.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        builder.show();
    }

    /*
     * event
     */

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                onBackPressed();
                break;
            case R.id.tv_title_right:
                // A true result from requireLogin blocks submitting and shows the not-logged-in
                // toast.
                if (UserManager.requireLogin()) {
                    ToastUtils.showResText(R.string.tip_unlogin);
                } else {
                    submit();
                }
                break;
            case R.id.tv_choose_circle:
                // The chosen circle returns in onActivityResult under 272.
                ChooseCircleActivity.start(1, this, 272);
                break;
        }
    }

    /*
     * UploadListener
     */

    @Override
    public void onProgress(String path, long uploadLength, long totalLength) {
        //do nothing
    }

    @Override
    public void onSuccess(String path, ApiResponse data) {
        for (PendingImage image : images) {
            // Results are matched to photos by file path; only the first match is updated.
            if (!path.equals(image.path)) {
                continue;
            }
            // Code 200 with a parsable data.post_img stores the server id and sets status 2, and
            // any other code sets status 3; a 200 whose info fails to parse leaves status at 1.
            if (200 == data.getCode()) {
                PostImgInfo info = data.parseData(PostImgInfo.class, "data.post_img");
                if (null != info) {
                    image.status = 2;
                    image.imageId = info.id;
                }
            } else {
                image.status = 3;
            }
            break;
        }
        // Nothing more happens until no upload tasks remain. That final callback shows a toast and
        // refreshes the grid if any photo failed, otherwise it calls publish, and it hides the
        // loading view either way.
        if (UploadManager.getInstance().getUploadTasks() == null) return;
        if (UploadManager.getInstance().getUploadTasks().isEmpty()) {
            if (hasFailedUpload()) {
                ToastUtils.showResText(R.string.tip_upload_photo_failed);
                imageAdapter.notifyDataSetChanged();
            } else {
                publish();
            }
            if (null != progressView) {
                progressView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFail(String path, int errorCode, Exception e) {

        // A failed transfer marks the photo as failed. If it was the last task, the toast shows
        // and the loading view hides, and publish does not run.
        for (PendingImage image : images) {
            if (!path.equals(image.path)) {
                continue;
            }
            image.status = 3;
            break;
        }
        if (UploadManager.getInstance().getUploadTasks() == null) return;
        if (UploadManager.getInstance().getUploadTasks().isEmpty()) {
            ToastUtils.showResText(R.string.tip_upload_photo_failed);
            imageAdapter.notifyDataSetChanged();
            if (null != progressView) {
                progressView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callback, Exception e) {
        super.onRequestError(requestId, response, callback, e);
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        // Only the publish request (1092) is handled: it posts an ArticleEvent with what 4105,
        // shows a toast, then closes the screen.
        if (1092 == requestId) {
            EventMessage event = new ArticleEvent();
            event.setWhat(4105);
            event.post();
            ToastUtils.showResText(R.string.tip_success_publish_dynamic);
            finish();
        }
    }

    private class ImageGridAdapter extends BaseRecyclerAdapter<PendingImage> {

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_gridview_img;
        }

        @Override
        public void bindItem(BaseViewHolder2 helper, PendingImage item, int position) {
            ImageView deleteButton = helper.getView(R.id.img_delete);
            if (item.isAddButton) {
                // The add tile gets the upload icon and no delete button; photos get their file
                // path and a visible delete button.
                helper.getViewWithTag(R.id.img_pic, R.drawable.ic_upload_photo);
                deleteButton.setVisibility(View.GONE);
            } else {
                helper.getViewWithTag(R.id.img_pic, item.path);
                deleteButton.setVisibility(View.VISIBLE);
            }

            // The row position is stored on the button; notifyDataSetChanged after each delete
            // rebinds the rows, which refreshes these tags.
            deleteButton.setTag(position);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    // Nine photos leave no add tile, so one is appended before the removal: nine
                    // photos become eight plus the tile.
                    if (9 == imageAdapter.getDataCount()) {
                        if (!imageAdapter.getData().get(imageAdapter.getDataCount() - 1).isAddButton) {
                            imageAdapter.add(addItem);
                        }
                    }
                    // Removing the path from AlbumManager's selection, which addPhotos rebuilds
                    // the grid from, keeps the selection in step with the grid.
                    AlbumManager.getInstance().removeImage(imageAdapter.getItem(position).path);
                    imageAdapter.getData().remove(position);
                    imageAdapter.notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * An album item with upload state added: the status described below, the add-tile flag, and
     * the server id stored after a successful upload.
     */
    private  static class PendingImage extends AlbumManager.ImageItem{
        // 1: 待上传, 2: 上传成功, 3: 上传失败
        public int status = 1;

        private boolean isAddButton = false;
        private int imageId;
    }
}
