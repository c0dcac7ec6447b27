/*
 * Reads QR codes either live from the camera or from a gallery image. For live scanning, a
 * CaptureManager is bound to the DecoratedBarcodeView, and every lifecycle, key, permission and
 * state-saving callback is forwarded to it. For the album path, the image is decoded with ZXing in
 * a task and the text is handed to QrCodeHelper.handleScanResult. The activity finishes only when
 * handleScanResult returns true. The album button is disabled while the picker is open and
 * re-enabled in onResume.
 */
package com.pelnotia.gamebox.third;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.BitmapUtils;
import com.pelnotia.gamebox.base.util.PhotoPicker;
import com.pelnotia.gamebox.helper.QrCodeHelper;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import com.google.zxing.common.HybridBinarizer;

public class QrCodeCaptureActivity extends BaseActivity implements PhotoPicker.Callback {

    private DecoratedBarcodeView barcodeView;
    private CaptureManager captureManager;

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;

            case R.id.tv_album:
                // Disabling the button stops a second tap from opening the gallery twice; onResume
                // turns it back on when the user returns.
                v.setEnabled(false);
                PhotoPicker photoPicker = PhotoPicker.getOrCreateWithCallback(this, this);
                photoPicker.openGallery();
                break;
        }
    }

    @Override
    public boolean onPicked(Uri uri, final String path) {
        // The loading indicator stays up until the task below hides it, whether or not decoding
        // succeeds.
        setLoadingVisible(true);
        // Loading the file and decoding it run as a task submitted through
        // HttpRequest.submitConcurrent rather than inline in this callback.
        HttpRequest.submitConcurrent(new Runnable() {
            public void run() {
                try {
                    Bitmap bitmap = BitmapUtils.loadFileBitmap(path);
                    int width = bitmap.getWidth(), height = bitmap.getHeight();
                    // One int per pixel, so a 1080x1920 image needs 2,073,600 ints, about 8 MB.
                    int[] pixels = new int[width * height];
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

                    RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
                    BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                    MultiFormatReader reader = new MultiFormatReader();
                    // MultiFormatReader tries the supported barcode formats and throws when none
                    // is found, which lands in the catch below.
                    Result result = reader.decode(binaryBitmap);
                    if (QrCodeHelper.handleScanResult(result.getText())) {
                        finish();
                    }

                } catch (Throwable e) {
                    // Catching Throwable also covers a null bitmap or running out of memory on a
                    // large image, so every failure shows the same error tip.
                    TipDialog.newBuilder().setContentRes(R.string.tip_screen_qrcode_err).show();
                }

                // Runs after both success and failure, so the loading indicator is always cleared
                // on the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        setLoadingVisible(false);
                    }
                });
            }
        });
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_qrcode_capture);
        initStatusBarView(findView(R.id.status_bar));

        showLoading();
        barcodeView = (DecoratedBarcodeView) findViewById(R.id.dbv_custom);

        captureManager = new CaptureManager(this, barcodeView);
        // Scan options come from the launching intent and any saved state, and decode starts the
        // camera scan, whose result the capture manager handles.
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        captureManager.decode();
    }

    @Override
    public void onCropped(String filePath) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets first chance at each key; the activity sees it only if the view
        // declines.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded so the capture manager can react to the camera permission result.
        captureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureManager.onResume();
        // This re-enables the album button that onClick disabled before opening the picker.
        findView(R.id.tv_album).setEnabled(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }
}
