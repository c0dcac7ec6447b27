/*
 * Runs an ID-card recovery form: on creation it asks the server for a status, then shows either
 * the entry form or a status panel. A cropped photo from PhotoPicker becomes pending upload data.
 * Commit validates the name and ID number and stores the form fields. It then uploads the photo
 * through FileUploadDialog, whose listener callbacks land back here. After a successful upload,
 * the stored fields and the returned file path go in a second request, and its success switches
 * the screen to the status panel.
 */
package com.pelnotia.gamebox.ui.user;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.http.upload.FileUploadDialog;
import com.pelnotia.gamebox.base.http.upload.UploadData;
import com.pelnotia.gamebox.base.http.upload.UploadListener;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.FileUtils;
import com.pelnotia.gamebox.base.util.PhotoPicker;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.ui.common.WebViewActivity;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import okhttp3.Call;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GetBackIdCardActivity extends TitleActivity implements View.OnClickListener, PhotoPicker.Callback, UploadListener {
    /**
     * Set only by onCropped and cleared after a successful upload; while it is null,
     * validateAndSubmit refuses to submit.
     */
    private UploadData uploadInfo;
    private FileUploadDialog uploadDialog;
    private EditText realNameEdit, idCardEdit;
    /**
     * Built at commit time and read later in onSuccess, so the form request carries the values
     * entered when commit was pressed, even if the fields change during upload.
     */
    private Map<String, Object> params;
    /**
     * Starts at 2 and falls back to 2 when the status response has no data.status; any other value
     * makes the submission carry handle=edit.
     */
    private int auditStatus = 2;

    /**
     * Checks run in order, and the first failure shows its toast and returns, so the user sees one
     * message at a time. Nothing touches the network until every check passes.
     */
    private void validateAndSubmit() {
        String name = realNameEdit.getText().toString().trim();
        String code = idCardEdit.getText().toString().trim();

        if (CommonUtils.isEmpty(name)) {
            ToastUtils.showResText(R.string.tip_input_real_name);
            return;
        }

        if (!StringUtils.isValidName(name)) {
            ToastUtils.showResText(R.string.tip_real_name_illegal);
            return;
        }

        if (CommonUtils.isEmpty(code)) {
            ToastUtils.showResText(R.string.tip_input_id_card_number);
            return;
        }

        if (!StringUtils.isValidIdCard(code)) {
            ToastUtils.showResText(R.string.tip_id_card_number_illegal);
            return;
        }

        if (uploadInfo == null) {
            ToastUtils.showResText(R.string.tip_upload_photo);
            return;
        }
        params = new HashMap<>();
        params.put("name", name);
        params.put("idCardNumber", code);
        // For example, a status response of 1 gives auditStatus 1 and adds handle=edit. Pressing
        // retry only swaps panels and does not reset auditStatus, so a later submission still
        // sends edit.
        if (auditStatus != 2) {
            params.put("handle", "edit");
        }
        uploadPhoto();
    }

    private void initViews() {
        realNameEdit = findView(R.id.edt_real_name);
        idCardEdit = findView(R.id.edt_idcard);
        setViewValue(R.id.tv_upload_intro, Html.fromHtml(getString(R.string.upload_photo_notice)));
        findViewAndClick(R.id.btn_commit, this);
        findViewAndClick(R.id.iv_id_photo_example, this);
        findViewAndClick(R.id.fl_id_example, this);
        findViewAndClick(R.id.iv_id_photo, this);
        findViewAndClick(R.id.btn_retry, this);
        // Both panels stay hidden until the status response arrives and onRequestSuccess reveals
        // one of them.
        hideView(R.id.rl_main);
        hideView(R.id.rl_audit_state);
    }

    private void showUploadFailDialog() {
        TipDialog.Builder builder = TipDialog.newBuilder();
        builder.setContentRes(R.string.tip_upload_fail);
        // The right button retries with the same uploadInfo, which is still set because only a
        // successful upload clears it.
        builder.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadPhoto();
            }
        });
        builder.show();
    }

    /**
     * A state of 2 shows the form. 1 and 0 show the status panel with different icons and text and
     * no retry button. Any other value shows the status panel with the retry button.
     */
    private void showAuditState(int state) {
        if (state == 2) {
            showView(R.id.rl_main);
            hideView(R.id.rl_audit_state);
        } else {
            hideView(R.id.rl_main);
            showView(R.id.rl_audit_state);

            if (state == 1) {
                setViewValue(R.id.iv_state, R.drawable.abnormal_success);
                setViewValue(R.id.tv_state_tip, R.string.idcard_audit_state1);
                hideView(R.id.btn_retry);
            } else if (state == 0) {
                setViewValue(R.id.iv_state, R.drawable.ic_message_empty);
                setViewValue(R.id.tv_state_tip, R.string.idcard_audit_state3);
                hideView(R.id.btn_retry);
            } else {
                setViewValue(R.id.iv_state, R.drawable.abnormal_lose);
                setViewValue(R.id.tv_state_tip, R.string.idcard_audit_state2);
                showView(R.id.btn_retry);
            }
        }
    }

    private void uploadPhoto() {
        // Posting to the view queues the dialog on the UI thread, to run after the current
        // callback returns, such as the tip dialog's click.
        idCardEdit.post(new Runnable() {
            @Override
            public void run() {
                uploadDialog = FileUploadDialog.newInstance(uploadInfo);
                uploadDialog.setListener(GetBackIdCardActivity.this);
                uploadDialog.showSelf();
            }
        });
    }

    @Override
    public void onFail(String source, int progress, Exception error) {
        showUploadFailDialog();
    }

    @Override
    public void onSuccess(String path, ApiResponse resp) {
        // When the upload completes but the server response is not a success, the error toast and
        // the same retry dialog are shown.
        if (resp.isSuccess()) {
            ToastUtils.showResText(R.string.upload_success);
            // The local cropped file is deleted and uploadInfo cleared, so if the form request
            // then fails, submitting again needs a new photo.
            FileUtils.deletePath(path);
            uploadInfo = null;

            HttpRequest helper = getRequestHelper();
            helper.setAppPhpPath("user/findIdCard");
            helper.setRequestId(1052);
            helper.setLoadingView(showLoading());
            helper.addParams(params);
            // Sends the uploaded file's server path from data.path, or an empty string if the
            // response lacks it.
            helper.addParam("postPaper", resp.optString("data.path", ""));
            helper.execute(this);
        } else {
            resp.showErrorToast();
            showUploadFailDialog();
        }
    }

    @Override
    public void onProgress(String path, long current, long total) {

    }

    @Override
    public boolean onPicked(Uri source, String path) {
        return false;
    }

    @Override
    public void onCropped(String path) {
        setViewValue(R.id.iv_id_photo, new File(path));

        // Each new crop replaces any earlier pending upload; the preview image is updated first
        // from the same path.
        uploadInfo = new UploadData();
        uploadInfo.url = "https://app-host.example/app.php/user/uploadPicture";
        uploadInfo.filePath = path;
        uploadInfo.fieldName = "download";
    }

    @Override
    public void onBackPressed() {
        // Back first closes the example overlay; on the form it asks for confirmation before
        // finishing; on the status panel it finishes directly.
        if (findView(R.id.fl_id_example).getVisibility() == View.VISIBLE) {
            hideView(R.id.fl_id_example);
        } else if (findView(R.id.rl_main).getVisibility() == View.VISIBLE) {
            TipDialog.Builder builder = TipDialog.newBuilder();
            builder.setContentRes(R.string.tip_find_idcard);
            builder.setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            builder.show();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                validateAndSubmit();
                break;
            case R.id.btn_retry:
                // Only reopens the form; the status value is kept for the edit flag.
                showAuditState(2);
                break;
            case R.id.iv_id_photo:
                PhotoPicker.showPicker(this, this);
                break;
            case R.id.iv_id_photo_example:
                showView(R.id.fl_id_example);
                break;
            case R.id.fl_id_example:
                hideView(R.id.fl_id_example);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_getback_idcard);
        titleBar.setTitle(R.string.getback_idcard);
        titleBar.setRightIcon(R.drawable.ic_red_packet_help);
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 常见问题
                WebViewActivity.openUrlWithTitle(null, "https://app-host.example/app.php/HelpCenter/get_faq_info/type/1/faq_id/7.html");
            }
        });

        initViews();

        HttpRequest helper = getRequestHelper();
        helper.setAppPhpPath("user/kysStatus");
        helper.setRequestId(1053);
        helper.setLoadingView(showLoading());
        helper.execute(this);
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse resp, Call callback) {
        // Request 1053 is the status query from onCreate; the other response here comes from the
        // form request sent in onSuccess.
        if (requestId == 1053) {
            auditStatus = resp.optInt("data.status", 2);
            showAuditState(auditStatus);
        } else {
            // Only a successful form response switches to the status panel; on failure the form
            // stays visible.
            if (resp.isSuccess()) {
                showAuditState(0);
            }
        }
    }
}
