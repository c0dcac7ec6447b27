/*
 * Runs one screen in two modes: creating a circle (type 1) or showing and editing an existing one
 * (type 2, with the circle passed in the launch Bundle). In create mode the screen first asks the
 * server for permission. The create button then needs a chosen icon and a name and intro that
 * differ from their placeholder text. It then sends a check request, and the amount in the reply
 * decides whether the circle is created at once or only after a payment-password dialog. A cropped
 * icon is uploaded through FileUploadDialog, and the returned image id is kept in the shared
 * params map: it joins the later create requests, or in edit mode it is sent at once as an edit.
 * Every server reply comes back through onRequestSuccess or onRequestError, keyed by request id.
 */
package com.pelnotia.gamebox.ui.circle;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.EventMessage;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.http.upload.FileUploadDialog;
import com.pelnotia.gamebox.base.http.upload.UploadData;
import com.pelnotia.gamebox.base.http.upload.UploadListener;
import com.pelnotia.gamebox.base.util.AlbumManager;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.FileUtils;
import com.pelnotia.gamebox.base.util.PhotoPicker;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.bean.CircleDetailInfo;
import com.pelnotia.gamebox.bean.PostImgInfo;
import com.pelnotia.gamebox.event.ArticleEvent;
import com.pelnotia.gamebox.ui.common.WebViewActivity;
import com.pelnotia.gamebox.ui.dialog.InputPayPwdForRedPacketDialog;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.ui.redpacket.RedPacketPresenter;
import com.pelnotia.gamebox.user.UserManager;

import okhttp3.Call;

import java.util.HashMap;
import java.util.Map;

public class CreateCircleActivity extends TitleActivity implements View.OnClickListener, PhotoPicker.Callback, UploadListener {
    /**
     * Shows the payment-password dialog for paid creation and handles the payment-related error
     * codes of the check and create requests.
     */
    private RedPacketPresenter presenter;
    private ImageView ivPic;
    private TextView tvCircleName;
    private TextView tvCircleIntro;
    private Button btnCreate;

    private FileUploadDialog uploadDialog;
    /**
     * Set as soon as a cropped image is chosen, before its upload has finished; validateAndSubmit
     * treats non-null as "an icon was picked".
     */
    private UploadData uploadParams;

    private String circleName;
    private String circleIntro;
    private int type = 1;// 1 创建   2 修改
    private int visibleType = 1;// 1 公允  2 私有
    /**
     * Extra parameters shared by the check, create and edit requests; after an upload it holds
     * "icon", the uploaded image id, or 0 if the reply had none.
     */
    private Map<String, Object> params = new HashMap<>();
    /**
     * Becomes true only when the check_power request succeeds, so in edit mode it stays false. It
     * gates the create button and the leave-confirmation dialog in onBackPressed.
     */
    private boolean hasPermission = false;
    /**
     * Null in create mode. In edit mode the name and intro results from the edit screens are
     * written back into this object in place.
     */
    private CircleDetailInfo circleDetail;

    private void initTitleBar() {
        // A missing extra means create mode; launchDetail always passes 2.
        type = getIntent().getIntExtra("type", 1);
        circleDetail = getIntent().getParcelableExtra("detailBean");
        if (1 == type) {
            titleBar.setTitle(R.string.create_circle);
            titleBar.setRightText(R.string.circle_rule);
            titleBar.setBackClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            titleBar.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewActivity.openUrlWithTitle(getString(R.string.circle_rule), "https://app.example/app.php/circle/circle_rule");
                }
            });
        } else {
            titleBar.setTitle(R.string.circle_detail);
            // Edit mode hides the rule link, so the right button only works when creating.
            titleBar.rightButton.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        presenter = new RedPacketPresenter(this);

        ivPic = (ImageView) findViewAndClick(R.id.img_choose_pic, this);
        tvCircleName = (TextView) findViewAndClick(R.id.tv_input_circle_name, this);
        tvCircleIntro = (TextView) findViewAndClick(R.id.tv_circle_intro, this);
        findViewAndClick(R.id.tv_set_dynamic_visible, this);
        findViewAndClick(R.id.rl_intro, this);
        btnCreate = (Button) findViewAndClick(R.id.btn_create_circle, this);

        // Edit mode swaps the create button for the action button, and also registers the member,
        // QR-code and action rows.
        if (2 == type) {
            showView(R.id.ll_circle_detail);
            hideView(R.id.btn_create_circle);
            showView(R.id.btn_action);

            findViewAndClick(R.id.ll_circle_member, this);
            findViewAndClick(R.id.ll_circle_qr_code, this);
            findViewAndClick(R.id.btn_action, this);

            if (circleDetail != null) {
                tvCircleName.setText(circleDetail.name);
                // Grey text marks a real value, as opposed to the placeholder hint text.
                tvCircleName.setTextColor(Color.parseColor("#666666"));
                tvCircleIntro.setText(circleDetail.intro);
                tvCircleIntro.setTextColor(Color.parseColor("#666666"));

                if (1 == circleDetail.master) {
                    setViewValue(R.id.btn_action, getString(R.string.dissolve_circle));
                } else {
                    setViewValue(R.id.btn_action, getString(R.string.quit_circle));
                }

                // Only visible == 1 maps to visibleType 1; any other server value maps to 2.
                if (1 == circleDetail.visible) {
                    setViewValue(R.id.tv_set_dynamic_visible, getString(R.string.dynamic_visible_all));
                    visibleType = 1;
                } else {
                    setViewValue(R.id.tv_set_dynamic_visible, getString(R.string.dynamic_visible_within_circle));
                    visibleType = 2;
                }

                setViewValue(R.id.img_choose_pic, circleDetail.icon);
            }
        } else {
            // Until this request succeeds, hasPermission stays false and taps on the create button
            // are ignored.
            checkPower();
        }

        if (2 == type) {
            // Runs after the showView calls above, so for an official circle both buttons end up
            // hidden and it cannot be quit or dissolved here.
            if (circleDetail != null && 1 == circleDetail.official) {
                hideView(R.id.btn_create_circle);
                hideView(R.id.btn_action);
            }
        }
    }

    /**
     * Checks in a fixed order: icon, then name, then intro, showing a toast for the first one that
     * is missing. Only text exactly equal to the placeholder string is rejected, so name and intro
     * are compared against the same resource strings that the layout shows as hints.
     */
    private void validateAndSubmit() {
        circleName = tvCircleName.getText().toString().trim();
        circleIntro = tvCircleIntro.getText().toString().trim();

        if (uploadParams == null) {
            ToastUtils.showResText(R.string.tip_upload_pic);
        } else if (getString(R.string.tip_input_circle_name).equals(circleName)) {
            ToastUtils.showResText(R.string.tip_input_circle_name);
        } else if (getString(R.string.edit_circle_intro).equals(circleIntro)) {
            ToastUtils.showResText(R.string.edit_circle_intro);
        } else {
            checkCreate();
        }
    }


    /**
     * Request 1081. It asks the server whether creation is allowed and what it costs; params
     * already carries the icon id if the upload has finished.
     */
    private void checkCreate() {
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("circle/create_check");
        request.setRequestId(1081);
        request.addParams(params);

        request.addParam("name", circleName);
        request.addParam("intro", circleIntro);
        request.execute(this);
    }


    /**
     * Request 1082. It repeats the name, intro and icon and adds the visibility and pay_password.
     */
    private void createCircle(String psw) {
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("circle/create_circle");
        request.setRequestId(1082);
        request.addParams(params);

        request.addParam("name", circleName);
        request.addParam("intro", circleIntro);
        // Maps visibleType to the wire value: 1 is sent as 1, and 2 (circle members only) is sent
        // as 0.
        request.addParam("visible", 1 == visibleType ? 1 : 0);
        request.addParam("pay_password", psw);
        request.execute(this);
    }

    /**
     * Request 1118, shown with the loading view. Its success or error sets hasPermission.
     */
    private void checkPower() {
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("circle/check_power");
        request.setRequestId(1118);
        request.setLoadingView(getLoadingView());
        request.execute(this);
    }

    /**
     * The action button reaches this only when circleDetail is non-null and the user is not the
     * master; the quit request sends the id as "circle_id".
     */
    private void showQuitDialog() {
        TipDialog.Builder dialog = TipDialog.newBuilder();
        dialog.setContentRes(R.string.are_you_quiting_circle);
        dialog.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpRequest request = getRequestHelper();
                request.setAppPhpPath("circle_member/quit");
                request.setRequestId(1090);
                request.addParam("circle_id", circleDetail.id);
                request.execute(CreateCircleActivity.this);
            }
        });
        dialog.show();
    }

    /**
     * Reached only when the user is the master; the dismiss request sends the id as "id", not
     * "circle_id".
     */
    private void showDissolveDialog() {
        TipDialog.Builder dialog = TipDialog.newBuilder();
        dialog.setContentRes(R.string.are_you_dissolving_circle);
        dialog.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpRequest request = getRequestHelper();
                request.setAppPhpPath("circle/dismiss");
                request.setRequestId(1091);
                request.addParam("id", circleDetail.id);
                request.execute(CreateCircleActivity.this);
            }
        });
        dialog.show();
    }

    /**
     * The retry button restarts the upload with the same uploadParams, so the same cropped file is
     * sent again.
     */
    private void showUploadFailTip() {
        TipDialog.Builder dialog = TipDialog.newBuilder();
        dialog.setContentRes(R.string.tip_upload_fail);
        dialog.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadImage();
            }
        });
        dialog.show();
    }


    public static void launch(int type) {
        Bundle params = new Bundle();
        params.putInt("type", type);
        CommonUtils.startActivityFromTop(CreateCircleActivity.class, params);
    }

    public static void launchDetail(CircleDetailInfo bean) {
        Bundle params = new Bundle();
        params.putInt("type", 2);
        params.putParcelable("detailBean", bean);
        CommonUtils.startActivityFromTop(CreateCircleActivity.class, params);

    }

    private void uploadImage() {
        // Posting to ivPic defers creating the dialog to the view's message queue; the Runnable
        // reads uploadParams when it runs.
        ivPic.post(new Runnable() {
            @Override
            public void run() {
                uploadDialog = FileUploadDialog.newInstance(uploadParams);
                uploadDialog.setListener(CreateCircleActivity.this);
                uploadDialog.showSelf();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored; for RESULT_OK, data is used without a null check.
        if (RESULT_OK != resultCode) return;
        switch (requestCode) {
            // 名称
            case 0x10:
                // An empty name leaves both the view and circleDetail unchanged.
                String cName = data.getStringExtra("circle_name");
                if (!CommonUtils.isEmpty(cName)) {
                    tvCircleName.setText(cName);
                    tvCircleName.setTextColor(Color.parseColor("#666666"));
                    if (circleDetail != null) {
                        circleDetail.name = cName;
                    }
                }
                break;

            // 可见性
            case 0x20:
                // If the extra is missing, visibility falls back to 1 (everyone).
                visibleType = data.getIntExtra("circle_visible", 1);
                if (1 == visibleType) {
                    setViewValue(R.id.tv_set_dynamic_visible, getString(R.string.dynamic_visible_all));
                } else {
                    setViewValue(R.id.tv_set_dynamic_visible, getString(R.string.dynamic_visible_within_circle));
                }
                break;

            // 简介
            case 0x30:
                String cIntro = data.getStringExtra("circle_intro");
                if (!CommonUtils.isEmpty(cIntro)) {
                    tvCircleIntro.setText(cIntro);
                    tvCircleIntro.setTextColor(Color.parseColor("#666666"));
                    if (circleDetail != null) {
                        circleDetail.intro = cIntro;
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The confirmation dialog appears only when creating with permission granted; edit mode,
        // or create mode without permission, closes at once.
        if (1 != type || !hasPermission) {
            finish();
            return;
        }
        TipDialog.Builder dialog = TipDialog.newBuilder();
        dialog.setContentRes(R.string.tip_do_not_create_circle);
        dialog.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Only this confirmed exit resets AlbumManager; the direct finish above does not.
                AlbumManager.resetInstance();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_choose_pic: {
                // The same rule applies to all four editable rows: anyone can edit in create mode,
                // but in edit mode only when circleDetail exists and master == 1.
                boolean canClick = false;
                if (1 != type) {
                    canClick = (circleDetail != null && 1 == circleDetail.master);
                } else {
                    canClick = true;
                }
                if (canClick) {
                    PhotoPicker.showPicker(CreateCircleActivity.this, this);
                }
            }
            break;

            case R.id.tv_input_circle_name: {
                boolean canClick = false;
                if (1 != type) {
                    canClick = (circleDetail != null && 1 == circleDetail.master);
                } else {
                    canClick = true;
                }
                if (canClick) {
                    // The current text is passed on, which may still be the placeholder if nothing
                    // was entered.
                    circleName = tvCircleName.getText().toString().trim();
                    if (circleDetail != null) {
                        // With a circle id the editor works on the existing circle; without one it
                        // only returns text for creation.
                        EditCircleNameActivity.startWithCircleId(this, type, circleName, circleDetail.id);
                    } else {
                        EditCircleNameActivity.start(this, type, circleName);
                    }
                }
            }
            break;

            case R.id.rl_intro: {
                boolean canClick = false;
                if (1 != type) {
                    canClick = (circleDetail != null && 1 == circleDetail.master);
                } else {
                    canClick = true;
                }
                if (canClick) {
                    circleIntro = tvCircleIntro.getText().toString().trim();
                    if (circleDetail != null) {
                        EditCircleIntroActivity.startWithCircleId(this, type, circleIntro, circleDetail.id);
                    } else {
                        EditCircleIntroActivity.start(this, type, circleIntro);
                    }
                }
            }
            break;

            case R.id.tv_set_dynamic_visible: {
                boolean canClick = false;
                if (1 != type) {
                    canClick = (circleDetail != null && 1 == circleDetail.master);
                } else {
                    canClick = true;
                }
                if (canClick) {
                    if (circleDetail != null) {
                        DynamicVisibleSetActivity.startForCircle(visibleType, type, circleDetail.id);
                    } else {
                        DynamicVisibleSetActivity.start(visibleType, type);
                    }
                }
            }
            break;

            case R.id.btn_create_circle:
                // Taps are ignored until check_power has succeeded.
                if (hasPermission) {
                    validateAndSubmit();
                }
                break;

            case R.id.btn_action:
                if (circleDetail != null) {
                    if (1 == circleDetail.master) {
                        showDissolveDialog();
                    } else {
                        showQuitDialog();
                    }
                }
                break;

            // Opens the member list in a generic fragment host, passing the circle, its id and
            // whether the user is its master.
            case R.id.ll_circle_member: {
                if (circleDetail == null) break;
                Bundle args = new Bundle();
                args.putParcelable("circleDetailInfo", circleDetail);
                args.putInt("circleId", circleDetail.id);
                args.putBoolean("isMaster", circleDetail.master == 1);
                FragmentHolderActivity.Builder builder = FragmentHolderActivity.builder(this);
                builder.setTitleRes(R.string.circle_member);
                builder.setFragment(CircleMemberFragment.class);
                builder.setArgs(args);
                builder.start();
            }
            break;

            case R.id.ll_circle_qr_code: {
                if (circleDetail != null) {
                    CircleQrCodeActivity.start(circleDetail);
                }
            }
            break;
        }
    }

    @Override
    public boolean onPicked(Uri url, String photoPath) {
        return false;
    }

    @Override
    public void onCropped(String outputPath) {
        // Shows the cropped image straight away and builds an upload of that file under field
        // "post_img", with the login token as a form field. The upload then starts immediately.
        setViewValue(R.id.img_choose_pic, outputPath);
        uploadParams = new UploadData();
        uploadParams.url = "https://app.example/app.php/CirclePublish/upload";
        uploadParams.filePath = outputPath;
        uploadParams.fieldName = "post_img";

        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getToken());
        uploadParams.params = params;

        uploadImage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_create_circle);

        initTitleBar();
        initViews();
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse respInfo, Call respGetter) {
        switch (requestId) {
            case 1118:
                // Enables creation; the create button's click handler checks this flag.
                hasPermission = true;
                break;

            case 1081:
                // The circle is created at once only when amount is exactly "0". A missing amount
                // defaults to "0"; any other value is paid with the password entered in the prompt.
                String amount = respInfo.optString("data.amount", "0");
                if ("0".equals(amount)) {
                    // No payment is needed, so a fixed string is sent as pay_password without
                    // prompting.
                    String psw = "password";
                    createCircle(psw);
                } else {
                    presenter.showCreateCirclePwdDialog(amount, new InputPayPwdForRedPacketDialog.RedPacketListener() {
                        @Override
                        public void onPasswordEntered(String password) {
                            createCircle(password);
                        }

                        @Override
                        public void onClose() {
                            presenter.dismissCirclePwdDialog();
                        }
                    });
                }
                break;

            case 1082:
                // On success the presenter is told the payment went through, an event with code
                // 4097 is posted, and a dialog offers to leave. circleName in the message is the
                // value read by the last validateAndSubmit.
                presenter.onPaySuccess();
                EventMessage eventMessage = new ArticleEvent();
                eventMessage.setWhat(4097);
                eventMessage.post();
                final TipDialog.Builder dialog = TipDialog.newBuilder();
                dialog.setContent(getString(R.string.tip_create_circle_success, circleName));
                dialog.setRightRes(R.string.go_to_see);
                dialog.setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                dialog.show();
                break;

            // Quit and dissolve each post their own event code (4103 and 4104) and then close the
            // screen.
            case 1090:
                ToastUtils.showText(getString(R.string.tip_success_circle_quit));
                EventMessage emQuit = new ArticleEvent();
                emQuit.setWhat(4103);
                emQuit.post();
                finish();
                break;

            case 1091:
                ToastUtils.showText(getString(R.string.tip_success_circle_dissolved));
                EventMessage emDismiss = new ArticleEvent();
                emDismiss.setWhat(4104);
                emDismiss.post();
                finish();
                break;

            // Reply to the edit_info request sent after an icon upload in edit mode; it posts
            // event code 4098.
            case 1084:
                ToastUtils.showResText(R.string.tip_update_circle_icon_success);

                EventMessage emUpdate = new ArticleEvent();
                emUpdate.setWhat(4098);
                emUpdate.post();
                break;
        }
    }

    @Override
    public void onRequestError(int requestId, ApiResponse respInfo, Call respGetter, Exception e) {
        switch (requestId) {
            case 1118:
                // A failed permission check disables the button and shows the "no permission" tip.
                // Leaving hasPermission false also makes back press close the screen without
                // asking.
                btnCreate.setEnabled(false);
                showView(R.id.tv_tip_not_create_permission);
                hasPermission = false;
                break;

            case 1081:
            case 1082:
                // Check and create errors share this handling. Codes 2058, 2061, 2062 and 2064 go
                // to the presenter (2058 also shows the server's toast), and any other code only
                // shows the toast.
                switch (respInfo.getCode()) {
                    case 2058:
                        respInfo.showErrorToast();
                        presenter.handleCode2058();
                        break;

                    case 2061:
                        presenter.handleCode2061();
                        break;

                    case 2062:
                        presenter.handleCode2062();
                        break;

                    case 2064:
                        // data.amount falls back to "500" and data.balance to an empty string when
                        // the reply lacks them.
                        presenter.showBalanceNotEnough(respInfo.optString("data.amount", "500"), respInfo.optString("data.balance", ""));
                        break;

                    default:
                        respInfo.showErrorToast();
                        break;
                }
                break;

            default:
                respInfo.showErrorToast();
                break;
        }
    }

    @Override
    public void onSuccess(String file, ApiResponse respInfo) {

        // On a successful upload the local cropped file is deleted and the image id from
        // data.post_img goes into params. In create mode the id just waits for checkCreate and
        // createCircle. In edit mode it is sent at once as request 1084 together with the circle
        // id; a null circleDetail skips that request.
        if (respInfo.isSuccess()) {
            FileUtils.deletePath(file);

            PostImgInfo bean = respInfo.parseData(PostImgInfo.class, "data.post_img");
            params.put("icon", bean != null ? bean.id : 0);
            if (1 == type) {
                ToastUtils.showResText(R.string.upload_success);
            } else {
                if (circleDetail == null) {
                    return;
                }

                HttpRequest request = getRequestHelper();
                request.setAppPhpPath("circle/edit_info");
                request.setRequestId(1084);
                request.addParam("id", circleDetail.id);
                request.addParams(params);
                request.execute(this);

            }
        } else {
            // A server-side rejection and a transport failure (onFail) both end in the same retry
            // dialog.
            respInfo.showErrorToast();
            showUploadFailTip();
        }
    }

    @Override
    public void onProgress(String file, long current, long total) {

    }

    @Override
    public void onFail(String file, int status, Exception e) {
        showUploadFailTip();
    }
}
