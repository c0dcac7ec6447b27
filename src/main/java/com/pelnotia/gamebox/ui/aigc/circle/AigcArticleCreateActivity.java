/*
 * Runs a screen for writing a new circle article or editing an existing one. It fills the title,
 * the body and up to nine image slots from the intent's works or article, uploads each picked
 * image, and sends the joined image URLs to an add or update endpoint. onCreate reads the intent
 * extras before the init methods run, because those methods branch on works and articleDetail; it
 * then requests the circle list, whose reply selects a circle. A picked image moves from an empty
 * slot's click, through pendingImage and pendingImageIndex, into onImageSelected, which files the
 * item and its position under the file path so the shared uploadListener can find them again.
 * Server replies return through onRequestSuccess and onRequestError, routed by the request id each
 * request set.
 */
package com.pelnotia.gamebox.ui.aigc.circle;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.EventMessage;
import com.pelnotia.gamebox.base.http.upload.UploadData;
import com.pelnotia.gamebox.base.http.upload.UploadListener;
import com.pelnotia.gamebox.base.http.upload.UploadTask;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.base.util.PhotoPicker;
import com.pelnotia.gamebox.bean.aigc.ArticleDetail;
import com.pelnotia.gamebox.bean.aigc.ArticleImage;
import com.pelnotia.gamebox.bean.aigc.Circle;
import com.pelnotia.gamebox.bean.aigc.UploadResult;
import com.pelnotia.gamebox.bean.aigc.WorksDetail;
import com.pelnotia.gamebox.bean.aigc.WorksImage;
import com.pelnotia.gamebox.event.AigcEvent;
import com.pelnotia.gamebox.helper.HintStyler;
import com.pelnotia.gamebox.helper.TouchOutsideDetector;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.ui.aigc.adapter.ArticleImageAdapter;
import com.pelnotia.gamebox.ui.aigc.adapter.CircleSelectAdapter;
import com.pelnotia.gamebox.ui.aigc.dialog.CircleSelectDialog;
import com.pelnotia.gamebox.user.UserManager;
import okhttp3.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AigcArticleCreateActivity extends TitleActivity implements View.OnClickListener {
    private RecyclerView circleRecycler;
    private CircleSelectAdapter circleAdapter;
    private List<Circle> circles;
    /**
     * Starts as the "circleId" extra, or -1 when it is absent; selectCircle and showCircle
     * overwrite it, and onClick sends it as the article's circleId.
     */
    private int selectedCircleId;
    private RecyclerView imageRecycler;
    private ArticleImageAdapter imageAdapter;
    private EditText titleEdit, contentEdit;
    private WorksDetail works;
    private ArticleDetail articleDetail;
    /**
     * Backing list handed to imageAdapter through setData; initImageList replaces this initial
     * instance. Every add in this class first checks that the size is below nine.
     */
    private List<ArticleImage> images = new ArrayList<>();

    private ArticleImage pendingImage;       // 当前正在选图的item（用于 onPicked 阶段）
    /**
     * Adapter position of pendingImage, captured at click time and stored in uploadPositions when
     * the picker returns.
     */
    private int pendingImageIndex;      // 当前正在选图的位置
    /**
     * Keyed by local file path, so picking the same path again overwrites the earlier entry in
     * this map and in uploadPositions.
     */
    private Map<String, ArticleImage> uploadingImages = new HashMap<>(); // 存储正在上传的图片
    private Map<String, Integer> uploadPositions = new HashMap<>(); // 存储路径到位置的映射
    private PhotoPicker.Callback pickerListener;
    private UploadListener uploadListener;

    /**
     * Results come back only through the callback, keyed by filePath, which is how uploadListener
     * matches them to uploadingImages and uploadPositions. The user token goes as a form
     * parameter, not a header.
     */
    private void uploadFile(String filePath, UploadListener callback) {
        UploadData data = new UploadData();
        data.url = "https://api.example/app/api/upload";
        data.filePath = filePath;
        data.fieldName = "file";
        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getToken());
        data.params = params;
        UploadTask uploadTask = new UploadTask(data, callback);
        uploadTask.setMaxRetries(0);
        uploadTask.start();
    }

    /**
     * Sends worksId 0 when the screen did not start from works. The reply is handled under id 3024
     * in onRequestSuccess, which parses the new article id and opens its detail page.
     */
    private void requestAddArticle(String title, String content, String picture, int circleId) {
        HttpRequest request = getRequestHelper();
        request.setApiPath("/app/api/article/add");
        request.setRequestId(3024);
        request.setLoadingView(showLoading());
        request.setShowLoading(true);
        request.addHeader("token", UserManager.getToken());
        request.setRequestType(2);
        request.addParam("title", title);
        request.addParam("content", content);
        request.addParam("picture", picture);
        request.addParam("circleId", circleId);
        request.addParam("worksId", works != null ? works.getId() : 0);
        request.execute(this);
    }

    /**
     * articleDetail must be non-null here because its id is read without a check; onClick calls
     * this only in that case. The works id falls back to 0 when the article has no works info.
     */
    private void requestUpdateArticle(String title, String content, String picture, int circleId) {
        int wid = articleDetail != null && articleDetail.getWorksInfo() != null ? articleDetail.getWorksInfo().getId() : 0;
        HttpRequest request = getRequestHelper();
        request.setApiPath("/app/api/article/update");
        request.setRequestId(3025);
        request.setLoadingView(showLoading());
        request.setShowLoading(true);
        request.addHeader("token", UserManager.getToken());
        request.setRequestType(2);
        request.addParam("id", articleDetail.getId());
        request.addParam("title", title);
        request.addParam("content", content);
        request.addParam("picture", picture);
        request.addParam("circleId", circleId);
        request.addParam("worksId", wid);
        request.execute(this);
    }

    private void publishArticle(String title, String content, String picture, int circleId) {
        requestAddArticle(title, content, picture, circleId);
    }

    /**
     * The item and position are recorded before the upload starts so that the first progress
     * callback can already find them by path.
     */
    private void onImageSelected(ArticleImage item, int position, String filePath, UploadListener uploadListener) {
        item.setFilePath(filePath);
        uploadingImages.put(filePath, item);  // 记录正在上传的图片
        uploadPositions.put(filePath, position);  // 记录路径到位置的映射
        uploadFile(filePath, uploadListener);
    }

    /**
     * The reply is handled under id 3000 in onRequestSuccess, which fills the adapter and picks
     * the initial circle.
     */
    private void requestCircles() {
        HttpRequest request = getRequestHelper();
        request.setApiPath("/app/api/circle/list");
        request.setRequestId(3000);
        request.setRequestType(0);
        request.setLoadingView(showLoading());
        request.setShowLoading(true);
        request.execute(this);
    }

    /**
     * Horizontal strip of circles; a tap goes through selectCircle, which moves the selected flag
     * and updates selectedCircleId.
     */
    private void initCircleList() {
        circleRecycler = findView(R.id.rv_circle);
        circleAdapter = new CircleSelectAdapter<>(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        circleRecycler.setLayoutManager(layoutManager);
        circleRecycler.setAdapter(circleAdapter);
        circleAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                selectCircle(position);
            }
        });
    }

    /**
     * Fills images from works first, then from articleDetail, otherwise with a single empty slot,
     * so at most one source is used.
     */
    private void initImageList() {
        imageRecycler = findView(R.id.rv_image);
        imageAdapter = new ArticleImageAdapter();
        images = new ArrayList<>();

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        imageRecycler.setLayoutManager(layoutManager);
        // Zero change duration lets the frequent notifyItemChanged calls from upload progress
        // redraw a cell without a cross-fade.
        imageRecycler.getItemAnimator().setChangeDuration(0);
        imageRecycler.setAdapter(imageAdapter);
        if (works != null) {
            for (WorksImage worksImage : works.getImageList()) {
                // At most nine images are copied from the works. The trailing empty slot is
                // appended only when fewer than nine are present.
                if (images.size() >= 9) break;
                ArticleImage articleImage = new ArticleImage();
                articleImage.setImage(worksImage.getImage());
                images.add(articleImage);
            }
            if (images.size() < 9) images.add(new ArticleImage());
        } else if (articleDetail != null) {
            // At most nine article pictures are copied, then followed by one empty slot when fewer than nine.
            for (String picture : articleDetail.getPictureList()) {
                if (images.size() >= 9) break;
                ArticleImage articleImage = new ArticleImage();
                articleImage.setImage(picture);
                images.add(articleImage);
            }
            if (images.size() < 9) images.add(new ArticleImage());
        } else {
            // A new article starts with one empty slot, which is the only cell that opens the
            // picker.
            images.add(new ArticleImage());
        }

        imageAdapter.setData(images);
        imageAdapter.setOnDeleteListener(new ArticleImageAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int position) {
                // With several slots the item is removed; with one slot it is only cleared, so the
                // grid never becomes empty.
                if (images.size() > 1) {
                    imageAdapter.removeItem(position); // 整个item删掉
                } else if (position < images.size()) {
                    images.get(position).setImage(null); // 只清除图片
                    imageAdapter.notifyItemChanged(position);
                }

                // 确保列表中至少有一个空位，如果没有则添加一个
                boolean hasEmpty = false;
                // Afterwards the list is scanned for a slot without an image. For example, nine
                // filled slots minus one deleted leave eight, none empty, so an empty slot is
                // appended and the size returns to nine.
                for (ArticleImage item : images) {
                    if (StringUtils.isEmpty(item.getImage())) {
                        hasEmpty = true;
                        break;
                    }
                }
                if (!hasEmpty && images.size() < 9) {
                    images.add(new ArticleImage()); // 添加空位
                    imageAdapter.notifyItemInserted(images.size() - 1);
                }
            }
        });

        // One listener is shared by all uploads and tells them apart by filePath; UI updates go
        // through runOnUiThread because the callbacks may arrive off the main thread.
        uploadListener = new UploadListener() {
            @Override
            public void onProgress(String filePath, long uploadedBytes, long totalBytes) {
                ArticleImage item = uploadingImages.get(filePath);
                // The position is the one recorded at selection time, so it refers to the slot
                // that was clicked.
                final int position = uploadPositions.get(filePath);  // 从映射中获取位置
                if (item != null) {
                    item.setUploadBytes(uploadedBytes);
                    item.setTotalBytes(totalBytes);
                    runOnUiThread(new Runnable() {  // 引入Runnable方法runOnUiThread可以避免在运行中，修改UI线程导致报错问题
                        @Override
                        public void run() {
                            imageAdapter.notifyItemChanged(position);
                        }
                    });
                }
            }

            @Override
            public void onSuccess(String filePath, ApiResponse response) {
                // The item's image becomes the URL from the parsed UploadResult, which is what
                // onClick later collects for publishing.
                ArticleImage item = uploadingImages.get(filePath);
                if (item != null) {
                    item.setUploadBytes(item.getTotalBytes()); // 完成后进度条满格
                    UploadResult uploadResult = response.parseData(UploadResult.class);
                    item.setImage(uploadResult.getUrl());
                    // 动态加载新 item
                    if (images.size() < 9) {
                        // Appending here keeps one free slot behind the image that just finished,
                        // as long as fewer than nine slots exist; at nine nothing is added.
                        images.add(new ArticleImage());
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() { //更新全部适配器
                            // A full refresh covers both the changed item and the slot that may
                            // have been inserted.
                            imageAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onFail(String filePath, int statusCode, Exception error) {
                Toast.makeText(AigcArticleCreateActivity.this, "上传失败，请重试", Toast.LENGTH_LONG).show();
                ArticleImage item = uploadingImages.get(filePath);
                final int position = uploadPositions.get(filePath);
                if (item != null) {
                    // Clearing filePath and the byte counts makes the slot count as empty again,
                    // so the click check lets the user pick a new image for it.
                    item.setFilePath(null);
                    item.setUploadBytes(0);
                    item.setTotalBytes(0);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageAdapter.notifyItemChanged(position);
                        }
                    });
                }
            }
        };


        // Both the plain pick and the crop result feed the same slot, the one saved in
        // pendingImage and pendingImageIndex.
        pickerListener = new PhotoPicker.Callback() {
            @Override
            public boolean onPicked(Uri uri, String filePath) {
                onImageSelected(pendingImage, pendingImageIndex, filePath, uploadListener);
                return false;
            }

            @Override
            public void onCropped(String moveTo) {
                onImageSelected(pendingImage, pendingImageIndex, moveTo, uploadListener);
            }
        };

        imageAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                ArticleImage item = images.get(position);
                // Only a slot with neither a file path nor an image opens the picker, so a slot
                // that is uploading (path set) or finished (image set) ignores taps.
                if (!(item != null && StringUtils.isEmpty(item.getFilePath()) && StringUtils.isEmpty(item.getImage()))) {
                    return; // 如果不是空位，直接返回，不执行后续逻辑
                }
                pendingImage = item;           // 保存当前点击的 item
                pendingImageIndex = position;  // 记录位置
                // Cropping is turned off, so the image normally arrives through onPicked rather
                // than onCropped.
                PhotoPicker photoPicker = PhotoPicker.getOrCreateWithCallback(AigcArticleCreateActivity.this, pickerListener);
                photoPicker.setCropEnabled(false); // 裁剪
                photoPicker.showDialog();
            }
        });

    }


    private void initTitleAndContent() {
        titleBar.setTitle(R.string.aigc_article_create);
        findViewAndClick(R.id.tv_publish, this);
        titleEdit = findView(R.id.et_article_title);
        contentEdit = findView(R.id.et_article_content);
        HintStyler.setHintSize(titleEdit, getString(R.string.article_title_hint), 16);
        HintStyler.setHintSize(contentEdit, getString(R.string.article_content_hint), 16);
        // Works fill the body with their keyword text; an edited article restores its saved title
        // and content.
        if (works != null) {
            titleEdit.setText(works.getTitle());
            contentEdit.setText(works.getKeyword());
        } else if (articleDetail != null) {
            titleEdit.setText(articleDetail.getTitle());
            contentEdit.setText(articleDetail.getContent());
        }
        findView(R.id.ll_more_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives the current circle id; a circle chosen elsewhere comes back
                // as an AigcEvent handled in onArticleDelete.
                new CircleSelectDialog(AigcArticleCreateActivity.this, selectedCircleId).show();
            }
        });
    }

    /**
     * Sets the selected flag only on index and clears all others. An index outside the list leaves
     * every circle unselected and selectedCircleId unchanged. circles must already be loaded.
     */
    private void selectCircle(int index) {
        for (int i = 0; i < circles.size(); i++) {
            Circle c = circles.get(i);
            if (i == index) {
                c.setSelected(true);
                showCircle(c);
                selectedCircleId = c.getId();
            } else c.setSelected(false);
        }
        circleAdapter.notifyDataSetChanged();
    }

    /**
     * Updates the id and the label only; the selected flags in the circle strip are not touched.
     */
    private void showCircle(Circle circle) {
        selectedCircleId = circle.getId();
        TextView tv = findView(R.id.to_circle);
        tv.setText(circle.getName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.register(this);
        setContentView(R.layout.act_aigc_article_create);
        // Extras are read before the init calls below, since those calls read works and
        // articleDetail.
        selectedCircleId = getIntent().getIntExtra("circleId", -1);
        works = (WorksDetail) getIntent().getSerializableExtra("works");
        articleDetail = (ArticleDetail) getIntent().getSerializableExtra("articleDetail");
        initTitleAndContent();
        initImageList();
        initCircleList();
        requestCircles();
    }

    /**
     * Each start helper passes exactly one extra, which decides how onCreate and the init methods
     * fill the screen.
     */
    public static void startWithCircleId(int circleId) {
        Bundle bundle = new Bundle();
        bundle.putInt("circleId", circleId);
        CommonUtils.startActivityFromTop(AigcArticleCreateActivity.class, bundle);
    }

    public static void startWithArticle(ArticleDetail article) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("articleDetail", article);
        CommonUtils.startActivityFromTop(AigcArticleCreateActivity.class, bundle);
    }

    public static void startWithWorks(WorksDetail works) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("works", works);
        CommonUtils.startActivityFromTop(AigcArticleCreateActivity.class, bundle);
    }

    /**
     * On a touch-down outside the focused EditText, the soft keyboard is hidden and the field
     * loses focus, then the event is dispatched normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (TouchOutsideDetector.isTouchOutsideEditText(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if (v instanceof EditText) {
                    v.clearFocus();
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions go straight to the window and then to onTouchEvent, skipping the down-only
        // handling above.
        return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
    }


    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        // When editing, the circle whose id matches the article is selected, or none if no id
        // matches. Otherwise the circle matching selectedCircleId is selected, falling back to
        // index 0; for example, ids [7, 12, 20] with selectedCircleId -1 select id 7.
        if (3000 == requestId) {
            circles = response.parseList(Circle.class);
            if (CommonUtils.isNotEmpty(circles)) {
                circleAdapter.setData(circles);
                if (articleDetail != null) {
                    for (int i = 0; i < circles.size(); i++) {
                        if (circles.get(i).getId() == articleDetail.getCircleId()) {
                            selectCircle(i);
                            break;
                        }
                    }
                } else {
                    int index = 0;
                    for (int i = 0; i < circles.size(); i++) {
                        if (circles.get(i).getId() == selectedCircleId) {
                            index = i;
                            break;
                        }
                    }
                    selectCircle(index);
                }
            }
        } else if (3024 == requestId) {
            Toast.makeText(this, "发布成功", Toast.LENGTH_LONG).show();
            // The reply's data string is taken as the new article's numeric id.
            int id = Integer.parseInt(response.getDataString());
            AigcArticleDetailActivity.start(id);
            finish();
        } else if (3025 == requestId) {
            Toast.makeText(this, "编辑成功", Toast.LENGTH_LONG).show();
            int id = Integer.parseInt(response.getDataString());
            // 通知更新
            EventMessage msg = new AigcEvent();
            msg.setWhat(4);
            msg.setObj(id);
            msg.post();
            finish();
        }

        // The loading view is hidden after every id, including ones not matched above.
        setLoadingVisible(false);
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callback, Exception e) {
        setLoadingVisible(false);
        // Only a failed add shows the server's message; failures for the circle list and for
        // updates are silent apart from hiding the loading view.
        if (3000 != requestId) {
            if (3024 == requestId) {
                Toast.makeText(this, response.message, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArticleDelete(AigcEvent msg) {
        // Events with what 5 carry a Circle, which becomes the displayed and submitted circle.
        if (5 == msg.what) {
            showCircle((Circle) msg.getObj());
        }
    }

    /**
     * Validation runs in order: title, then content, then at least one image that has a URL. The
     * first failure shows a toast and stops.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_publish) {
            String title = titleEdit.getText().toString();
            if (StringUtils.isEmpty(title)) {
                Toast.makeText(this, "请输入标题", Toast.LENGTH_LONG).show();
                return;
            }
            String content = contentEdit.getText().toString();
            if (StringUtils.isEmpty(content)) {
                Toast.makeText(this, "请输入内容", Toast.LENGTH_LONG).show();
                return;
            }
            List<String> stringList = new ArrayList<>();
            // Empty slots and images that are still uploading have no image, so they are left out;
            // for example, [url1, empty] gives "url1", and two images give "url1,url2".
            for (ArticleImage image : images) {
                if (!StringUtils.isEmpty(image.getImage())) {
                    stringList.add(image.getImage());
                }
            }
            if (stringList.size() == 0) {
                Toast.makeText(this, "请上传图片", Toast.LENGTH_LONG).show();
                return;
            }

            String pictures = String.join(",", stringList);
            int circleId = selectedCircleId;
            // An article passed in means editing, which sends an update; otherwise a new article
            // is added.
            if (articleDetail != null) {
                requestUpdateArticle(title, content, pictures, circleId);
            } else {
                publishArticle(title, content, pictures, circleId);
            }
        }
    }
}
