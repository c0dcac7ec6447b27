/*
 * Shows one generated work fetched by its id, with its images in a swipeable banner and actions to
 * publish it as an article, save the current image, delete it or redraw. The banner's page
 * callback keeps imageIndex, which download and delete use to pick from imageUrls and the detail's
 * image list, two lists kept in the same order. A delete sends the image id, and on success
 * removes that index from both lists. Once none remain, it posts AigcEvent with what 1 and the
 * works id, so the list screen drops the work, and then closes.
 */
package com.pelnotia.gamebox.ui.aigc.circle;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.EventMessage;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.PhotoPicker;
import com.pelnotia.gamebox.bean.aigc.WorksDetail;
import com.pelnotia.gamebox.bean.aigc.WorksImage;
import com.pelnotia.gamebox.event.AigcEvent;
import com.pelnotia.gamebox.helper.DateUtils;
import com.pelnotia.gamebox.helper.StringFormatter;
import com.pelnotia.gamebox.ui.aigc.fragment.AigcWorksCreateFragment;
import com.pelnotia.gamebox.ui.aigc.view.BannerImageView;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import okhttp3.Call;

import java.util.ArrayList;
import java.util.List;

public class AigcWorksDetailActivity extends TitleActivity implements View.OnClickListener {

    /**
     * Null until the detail request succeeds; publish, redraw and delete all read it.
     */
    private WorksDetail worksDetail;
    /**
     * Defaults to -1 when the extra is missing, and that value is still sent as the id.
     */
    private int worksId;
    private BannerImageView bannerImageView;
    /**
     * URLs in the same order as worksDetail's image list, so one index addresses the same image in
     * both.
     */
    private List<String> imageUrls;
    /**
     * Current banner page, set by the page listener; it starts at 0.
     */
    private int imageIndex;

    public static void openDetail(int worksId) {
        Bundle bundle = new Bundle();
        bundle.putInt("worksId", worksId);
        CommonUtils.startActivityFromTop(AigcWorksDetailActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_aigc_works_detail);

        worksId = getIntent().getIntExtra("worksId", -1);
        bannerImageView = (BannerImageView) findView(R.id.biv_banner_image);
        ViewGroup indicatorParent = (ViewGroup) findView(R.id.ll_indicator);
        bannerImageView.setIndicator(indicatorParent);
        bannerImageView.setBannerImageViewListener(new BannerImageView.BannerListener() {
            @Override
            public void onPageSelected(int position) {
                imageIndex = position;
            }
        });

        titleBar.setTitle("作品详情");

        bindClickListeners();

        loadDetail();
    }

    private void bindClickListeners() {
        findView(R.id.tv_publish).setOnClickListener(this);
        findView(R.id.ll_download).setOnClickListener(this);
        findView(R.id.ll_delete).setOnClickListener(this);
        findView(R.id.ll_re_draw).setOnClickListener(this);
    }

    private void showDetail() {
        TextView tvTitle = (TextView) findView(R.id.tv_works_title);
        TextView tvKeyword = (TextView) findView(R.id.tv_works_keyword);
        TextView tvDate = (TextView) findView(R.id.tv_works_date);
        TextView tvModel = (TextView) findView(R.id.tv_works_model);
        TextView tvSize = (TextView) findView(R.id.tv_works_size);
        TextView tvQuantity = (TextView) findView(R.id.tv_works_quantity);
        TextView tvResolution = (TextView) findView(R.id.tv_works_resolution);

        tvTitle.setText(worksDetail.getTitle());
        tvKeyword.setText(worksDetail.getKeyword());
        // getCompleteTime returns a boxed Long, which must be non-null for longValue.
        tvDate.setText(DateUtils.formatRelativeTime(worksDetail.getCompleteTime().longValue()));
        tvModel.setText(worksDetail.getModelName());
        tvSize.setText(worksDetail.getSize());
        // A quantity of 4 is shown as "4张".
        tvQuantity.setText(worksDetail.getQuantity() + "张");
        tvResolution.setText(worksDetail.getResolution());
    }

    private void loadDetail() {
        HttpRequest request = getRequestHelper();
        request.setApiPath("/app/api/works/detail");
        request.setRequestId(3020);
        request.setRequestType(0);
        request.setLoadingView(showLoading());
        request.setShowLoading(true);
        request.addParam("id", worksId);
        request.execute(this);
    }

    private void deleteImage(int worksImageId) {
        HttpRequest request = getRequestHelper();
        request.setApiPath("/app/api/works/delete");
        request.setRequestId(3018); // 删除作品图片
        request.setRequestType(1);
        request.setLoadingView(showLoading());
        request.setShowLoading(true);
        request.addParam("worksImageId", worksImageId); // 作品图片ID
        request.execute(this);
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        if (3020 == requestId) {
            worksDetail = response.parseData(WorksDetail.class);
            // Rebuilt on each load; a null or empty image list gives an empty banner.
            imageUrls = new ArrayList<>();
            if (worksDetail.getImageList() != null && worksDetail.getImageList().size() > 0) {
                for (WorksImage worksImage : worksDetail.getImageList()) {
                    imageUrls.add(worksImage.getImage());
                }
            }
            showDetail();
            bannerImageView.setImageList(imageUrls);
        }
        else if (3018 == requestId) {
            Log.d("删除成功", "" + response);
            Toast.makeText(this, "删除成功", Toast.LENGTH_LONG).show();
            // An int argument selects List.remove by position, so both parallel lists lose the
            // same entry.
            worksDetail.getImageList().remove(imageIndex);
            imageUrls.remove(imageIndex);
            // 列表为空，回上一页面
            if (imageUrls.size() == 0) {
                // 事件总线，发送事件(通知前一页面，刷新数据)
                EventMessage msg = new AigcEvent();
                // What 1 with the works id matches AigcMyWorksActivity.onArticleDelete, which
                // removes the row with that id.
                msg.setWhat(1);
                msg.setObj(worksDetail.getId());
                msg.post();
                finish();
            } else {
                // 刷新图片
                bannerImageView.setImageList(imageUrls);
                // The new list is set first and the banner is then told to redraw it.
                bannerImageView.refresh();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_publish:
                publishArticle();
                break;
            case R.id.ll_download:
                downloadCurrentImage();
                break;
            case R.id.ll_delete:
                showDeleteConfirm();
                break;
            case R.id.ll_re_draw:
                openRedraw();
                break;
        }
    }

    /**
     * 发布文章
     */
    private void publishArticle() {
        // 跳转发布页面
        AigcArticleCreateActivity.startWithWorks(worksDetail);
    }

    /**
     * 重绘（跳转到创作页）
     */
    private void openRedraw() {
        Bundle bundle = new Bundle();
        // The whole detail goes to the create fragment under the key "works".
        bundle.putSerializable("works", worksDetail);
        FragmentHolderActivity.Builder builder = FragmentHolderActivity.builder(this);
        builder.setFragment(AigcWorksCreateFragment.class);
        builder.setTitleRes(R.string.aigc_works_create);
        builder.setArgs(bundle);
        builder.start();
    }

    /**
     * 下载当前图片
     */
    private void downloadCurrentImage() {
        // imageIndex must lie within imageUrls; the stored URL is passed through getResourceUrl
        // before saving.
        String imageUrl = imageUrls.get(imageIndex);
        PhotoPicker picker = PhotoPicker.getOrCreate(this);
        picker.saveToGallery(StringFormatter.getResourceUrl(imageUrl));
    }

    /**
     * 删除图片确认
     */
    private void showDeleteConfirm() {
        TipDialog.Builder builder = TipDialog.newBuilder();
        builder.setContent("确认删除该图片吗？");
        builder.setAutoDismiss(true, true);
        builder.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 删除图片
                WorksImage worksImage = worksDetail.getImageList().get(imageIndex);
                if (worksImage != null) {
                    deleteImage(worksImage.getId());
                }
            }
        });
        builder.show();
    }

}
