/*
 * Lets the signed-in user view profile fields and change the avatar. refreshUserInfo fills the
 * views from UserManager at start, and again whenever a VideoEvent with what 1 arrives. Tapping
 * the avatar row opens PhotoPicker, and its onCropped callback builds an UploadData.
 * showUploadDialog hands that UploadData to a new FileUploadDialog with this activity as listener.
 * On success the returned image address is stored in the saved user; a failed upload or a rejected
 * response opens a tip whose right button shows a fresh dialog for the same uploadTask.
 */
package com.pelnotia.gamebox.ui.user;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.upload.FileUploadDialog;
import com.pelnotia.gamebox.base.http.upload.UploadData;
import com.pelnotia.gamebox.base.http.upload.UploadListener;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.base.util.FileUtils;
import com.pelnotia.gamebox.base.util.PhotoPicker;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.event.VideoEvent;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.ui.dialog.TipDialog;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserInfoSettingActivity extends TitleActivity implements PhotoPicker.Callback, View.OnClickListener, UploadListener
{
    private VImageView avatarView;
    private FileUploadDialog uploadDialog;
    /**
     * Kept after onCropped so that a retry from the failure tip can upload the same cropped file
     * again.
     */
    private UploadData uploadTask;
    /**
     * Snapshot from the last refresh; onClick reads user_number from it for the copy action.
     */
    private UserInfo userInfo;

    @Override
    public void onProgress(String path, long current, long total) {}

    @Override
    public void onFail(String path, int responseCode, Exception err)
    {
        showUploadFailTip();
    }

    private void showUploadFailTip()
    {
        TipDialog.Builder builder = TipDialog.newBuilder();
        builder.setContentRes(R.string.tip_upload_fail);
        builder.setRightListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showUploadDialog();
            }
        });
        builder.show();
    }

    @Override
    public void onSuccess(String path, ApiResponse response)
    {
        // A completed transfer can still be refused by the server, so the response's own success
        // flag decides which branch runs.
        if (response.isSuccess()) {
            ToastUtils.showResText(R.string.upload_success);
            // The cropped file is removed only after a successful upload; on failure it stays so
            // the retry can send it.
            FileUtils.deletePath(path);

            UserInfo user = UserManager.getUser();
            // The response data string becomes the new head_img, and setUser saves the changed
            // user.
            user.head_img = response.getDataString();
            UserManager.setUser(user);
        } else {
            response.showErrorToast();
            showUploadFailTip();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserEvent(VideoEvent event)
    {
        // Only what == 1 refreshes the screen; other values are ignored.
        switch (event.what) {
            case 1:
                refreshUserInfo();
                break;
        }
    }

    @Override
    public boolean onPicked(Uri uri, String filePath)
    {
        // Returns false for every picked image and does nothing else; the upload starts from
        // onCropped.
        return false;
    }

    @Override
    public void onCropped(String path)
    {
        Map<String, String> params = new HashMap<>();
        // The session token goes in the form parameters, next to the file field "head_img".
        params.put("token", UserManager.getToken());

        uploadTask = new UploadData();
        uploadTask.url = "https://api.example/app.php/Files/upload_head";
        uploadTask.filePath = path;
        uploadTask.fieldName = "head_img";
        uploadTask.params = params;

        showUploadDialog();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.tv_avatar_title:
                PhotoPicker.showPicker(this, this);
                break;
            case R.id.tv_nick_title:
                EditNickAndSexActivity.start(R.string.modify_nick);
                break;
            case R.id.tv_sex_title:
                EditNickAndSexActivity.start(R.string.modify_sex);
                break;
            case R.id.tv_signature_title:
                EditNickAndSexActivity.start(R.string.signature);
                break;
            case R.id.tv_aidou_id:
                StringUtils.copyToClipboard(userInfo.user_number);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_info_setting);
        titleBar.setTitle(R.string.user_info);
        avatarView = (VImageView) findView(R.id.iv_avatar);
        refreshUserInfo();

        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy()
    {
        // An upload that is still running is cancelled when the screen is closed; on a rotation its
        // kept dialog goes on with it.
        if (uploadDialog != null && !isChangingConfigurations()) uploadDialog.cancelUpload();
        super.onDestroy();
    }

    private void refreshUserInfo()
    {
        userInfo = UserManager.getUser();
        // With no stored user, the views keep whatever they showed before.
        if (userInfo == null) return;
        avatarView.load(UserManager.getUser().head_img);
        setViewValue(R.id.tv_account, userInfo.account);
        setViewValue(R.id.tv_nick, userInfo.nickname);
        // Any sex value other than SEX_MALE is shown as female.
        setViewValue(R.id.tv_sex, userInfo.sex == UserInfo.SEX_MALE ? R.string.male : R.string.female);
        // The id is wrapped in <u> tags and rendered through Html.fromHtml, so it appears
        // underlined as the tappable copy target.
        setViewValue(R.id.tv_aidou_id, Html.fromHtml("<u>" + userInfo.user_number + "</u>"));


        String sign = userInfo.signature;
        setViewValue(R.id.tv_signature, sign == null ? "" : sign);
    }

    private void showUploadDialog()
    {
        // Posting to avatarView delays creation to a later pass of the UI thread's message queue,
        // so the dialog is not shown from inside the calling callback.
        avatarView.post(new Runnable()
        {
            @Override
            public void run()
            {
                // A new dialog is built on every call, and uploadDialog always points at the
                // latest one, which is the one onDestroy cancels.
                uploadDialog = FileUploadDialog.newInstance(uploadTask);
                uploadDialog.setListener(UserInfoSettingActivity.this);
                uploadDialog.showSelf();
            }
        });
    }
}
