/*
 * Shows a circle's card and a QR code that encodes its url, with a title-bar menu to save the code
 * to the gallery, start a scan, or share the code as an image. The screen needs a CircleDetailInfo
 * passed through start; without it, or if encoding fails, it shows a toast and finishes. The
 * activity itself handles clicks on the title button and all three menu items. The bitmap, the
 * saved file and the share sheet are each made once and then reused.
 */
package com.pelnotia.gamebox.ui.circle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.google.zxing.BarcodeFormat;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.util.BitmapUtils;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.Logger;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.bean.CircleDetailInfo;
import com.pelnotia.gamebox.helper.QrCodeHelper;
import com.pelnotia.gamebox.third.UmengEvents;
import com.pelnotia.gamebox.ui.common.ShareFragment;
import com.pelnotia.gamebox.ui.dialog.TransparentPopupWindow;
import com.pelnotia.gamebox.user.StoragePaths;
import com.journeyapps.barcodescanner.BarcodeEncoder;

/**
 * <p>Description  : 圈子二维码.</p>
 * <p>PackageName  : com.pelnotia.gamebox.ui.circle </p>
 */
public class CircleQrCodeActivity extends TitleActivity implements View.OnClickListener {

    private PopupWindow menuPopup;
    private CircleDetailInfo circleInfo;
    private Bitmap qrCodeBitmap;
    private ShareFragment shareFragment;
    private String savedImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_circle_qrcode);
        titleBar.setTitle(R.string.circle_qrcode);
        titleBar.setRightIcon(R.drawable.ic_more_options);
        titleBar.setRightClickListener(this);

        // Read under the same key that start uses. Returning right after finish keeps
        // showCircleInfo from reading a null circleInfo.
        circleInfo = getIntent().getParcelableExtra("circleDetailInfo");
        if (circleInfo == null) {
            ToastUtils.showResText(R.string.tip_data_error);
            finish();
            return;
        }

        showCircleInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        QrCodeHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_right:
                // The popup is inflated only on the first tap. -2 is
                // ViewGroup.LayoutParams.WRAP_CONTENT for both sizes, so the popup fits its
                // content.
                if (menuPopup == null) {
                    View menuView = LayoutInflater.from(activity).inflate(R.layout.pop_circle_qrcode_menu, contentContainer, false);
                    menuView.findViewById(R.id.tv_save).setOnClickListener(this);
                    menuView.findViewById(R.id.tv_scan).setOnClickListener(this);
                    menuView.findViewById(R.id.tv_share).setOnClickListener(this);
                    menuPopup = new TransparentPopupWindow(menuView, -2, -2);
                }
                menuPopup.showAsDropDown(titleBar.rightButton);
                break;
            case R.id.tv_save:
                // A null path means nothing was saved, so no toast appears; the menu is dismissed
                // either way.
                String filePath = BitmapUtils.saveToGallery(this, qrCodeBitmap);
                if (filePath != null) {
                    Toast.makeText(this, getString(R.string.save_success_to_path_, filePath), Toast.LENGTH_LONG).show();
                }
                menuPopup.dismiss();
                break;
            case R.id.tv_scan:
                QrCodeHelper.startScanFromActivity(this);
                UmengEvents.reportQrScan("圈子二维码菜单");
                menuPopup.dismiss();
                break;
            case R.id.tv_share:
                if (shareFragment == null) {
                    // The image is written once to the cache directory under a millisecond
                    // timestamp name, and the built ShareFragment is kept, so later shares reuse
                    // both.
                    if (savedImagePath == null) {
                        savedImagePath = StoragePaths.getImageCacheDir() + System.currentTimeMillis() + ".jpg";
                        BitmapUtils.saveBitmap(qrCodeBitmap, savedImagePath);
                    }
                    ShareFragment.Builder builder = ShareFragment.newBuilder();
                    builder.setShareType(Platform.SHARE_IMAGE);
                    builder.setImagePath(savedImagePath);
                    shareFragment = builder.build();
                }
                shareFragment.showSelf();
                menuPopup.dismiss();
                break;
            default:
                break;
        }
    }

    private void showCircleInfo() {
        setViewValue(R.id.iv_icon, circleInfo.icon);
        setViewValue(R.id.tv_name, circleInfo.name);
        setViewValue(R.id.tv_id, Html.fromHtml(getString(R.string.ID_x, circleInfo.circle_number)));
        setViewValue(R.id.tv_desc, circleInfo.intro);
        setViewValue(R.id.tv_people_num, String.valueOf(circleInfo.people_number));
        setViewValue(R.id.tv_post_num, String.valueOf(circleInfo.post_number));

        try {
            // Encodes circleInfo.url as a square QR code 260dp wide, converted to pixels for the
            // screen density. Any exception is logged and closes the screen.
            qrCodeBitmap = new BarcodeEncoder().encodeBitmap(circleInfo.url, BarcodeFormat.QR_CODE,
                    ViewUtils.dpToPx(260.0F), ViewUtils.dpToPx(260.0F));
            setViewValue(R.id.iv_qrcode, qrCodeBitmap);
        } catch (Exception e) {
            Logger.errorThrowable("QRCode", e);
            ToastUtils.showResText(R.string.tip_data_error);
            finish();
        }
    }

    /**
     * Puts the circle under the key onCreate reads and opens the screen through
     * CommonUtils.startActivityFromTop, so callers pass no Context.
     */
    public static void start(CircleDetailInfo circleInfo) {
        Bundle args = new Bundle();
        args.putParcelable("circleDetailInfo", circleInfo);
        CommonUtils.startActivityFromTop(CircleQrCodeActivity.class, args);
    }
}
