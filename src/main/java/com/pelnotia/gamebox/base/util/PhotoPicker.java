/*
 * Lets the user take a photo or pick one from the gallery, optionally crop it, and can also
 * download an image into the public DCIM folder. The static helpers find or register a single
 * instance as a plugin on a BaseActivity, and showDialog opens a dialog whose two clicks call
 * openCamera or openGallery. Each path first requests camera or storage permissions, re-entering
 * through onRequestPermissionsResult with codes 8001–8004, and then starts an activity for result
 * with code 1001, 1002 or 1003. onActivityResult turns the returned image into a Uri and hands it
 * to the Callback's onPicked; unless that returns true, it starts a crop whose output path later
 * goes to onCropped. Temporary and crop file names are built by appending to the static savePath,
 * so setSavePath has to be called first.
 */
package com.pelnotia.gamebox.base.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.base.DefaultCallback;
import com.pelnotia.gamebox.base.common.PhotoDialogFragment;

import java.io.File;

public class PhotoPicker extends DefaultCallback implements PhotoDialogFragment.PhotoDialogListener {

    /**
     * Shared by every instance. It is the directory prefix for camera captures, gallery copies and
     * crop output.
     */
    public static String savePath;
    public static void setSavePath(String path) {
        // Keeps the trailing slash so a file name can be appended directly, e.g. "/x/img" becomes
        // "/x/img/"; a null path throws here.
        if (!path.endsWith("/")) path += "/";
        PhotoPicker.savePath = path;
        FileUtils.makeDirs(path);
    }

    /**
     * Returns the plugin already registered on the activity, or registers a new one without a
     * callback, so repeated calls share one instance and its state; a null activity gives null.
     */
    public static PhotoPicker getOrCreate(BaseActivity activity) {
        if (activity == null) return null;
        PhotoPicker picker = (PhotoPicker) activity.findPlugin(PhotoPicker.class);
        if (picker == null) {
            picker = new PhotoPicker(activity);
            activity.addPlugin(picker);
        }
        return picker;
    }

    /**
     * Same lookup as getOrCreate, but the callback is always replaced, so an existing instance
     * reports to the most recent caller.
     */
    public static PhotoPicker getOrCreateWithCallback(BaseActivity activity, Callback callback) {
        if (activity == null) return null;
        PhotoPicker picker = (PhotoPicker) activity.findPlugin(PhotoPicker.class);
        if (picker == null) {
            picker = new PhotoPicker(activity, callback);
            activity.addPlugin(picker);
        }
        // Without this, an instance found above would keep the callback it was first created with.
        picker.callback = callback;
        return picker;
    }

    public static PhotoPicker showPicker(BaseActivity activity, Callback callback) {
        if (activity == null) return null;
        PhotoPicker picker = getOrCreateWithCallback(activity, callback);
        picker.showDialog();
        return picker;
    }

    /**
     * Read only in handleImageUri, so a change affects the next picked image.
     */
    private boolean cropEnabled = true;
    private FragmentActivity activity;
    /**
     * Target of the camera capture; on SDK 24+ it is replaced by a MediaStore content Uri when the
     * result comes back.
     */
    private Uri captureUri;
    private Callback callback;
    /**
     * Remembered so that a granted 8004 permission result can resume saveToGallery with the same
     * URL.
     */
    private String imageUrl;
    /**
     * Crop ratio and output size default to 1:1 and 600x600; a value of 0 or less omits those
     * extras from the crop intent.
     */
    private int aspectX = 1;
    private int aspectY = 1;
    private int outputWidth = 600;
    private int outputHeight = 600;

    private String tempPath;
    private String cropOutputPath;

    public PhotoPicker(FragmentActivity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public PhotoPicker(FragmentActivity activity) {
        this.activity = activity;
    }

    public void showDialog() {
        // Any exception from creating or showing the dialog is swallowed, so the call then does
        // nothing.
        try {
            PhotoDialogFragment dialogFragment = PhotoDialogFragment.newInstance(this);
            dialogFragment.show(activity.getSupportFragmentManager(), "PhotoDialogFragment");
        } catch (Exception e) {
        }
    }

    @Override
    public void onCameraClick() {
        openCamera();
    }

    @Override
    public void onAlbumClick() {
        openGallery();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true for the three request codes it handles. The camera case returns false when
        // no image Uri can be obtained.
        if (activity == null) return false;

        switch (requestCode) {
            case 1002:    // 拍照返回
                if (resultCode == Activity.RESULT_OK) {
                    // Swaps the file Uri built in openCamera for a content Uri that is looked up,
                    // or inserted, in MediaStore by tempPath.
                    if (Build.VERSION.SDK_INT >= 24 && CommonUtils.isNotEmpty(tempPath)) {
                        captureUri = queryImageUri(tempPath);
                    }
                    if (captureUri == null) return false;
                    handleImageUri(captureUri);
                }
                return true;

            case 1001:    // 相册返回
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri == null) return false;
                    // android7.0+: file uri 先复制到临时文件
                    if (Build.VERSION.SDK_INT >= 24 && uri.toString().startsWith("file://") && FileUtils.copyFile(uri.getPath(), tempPath)) {
                        // If the copy fails, the original file Uri is passed on unchanged.
                        uri = FileUtils.getFileUri(new File(tempPath));
                    }
                    handleImageUri(uri);
                }
                return true;

            case 1003:    // 裁剪返回
                // The temporary original is deleted whether the crop succeeded or was cancelled.
                if (tempPath != null) {
                    new File(tempPath).delete();    // 删除原图
                }
                if (resultCode == Activity.RESULT_OK) {
                    if (callback != null) {
                        callback.onCropped(cropOutputPath);
                    }
                }
                return true;
        }
        return false;
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 8003 is the camera permission, 8001 and 8002 are storage for camera and gallery, and
        // 8004 is saving to the gallery. A denied storage request shows the settings dialog only
        // for 8001 and 8002; a denied 8003 or 8004 does nothing. The method always returns false.
        switch (requestCode) {
            case 8001:
            case 8002:
            case 8003:
            case 8004:
                if (requestCode == 8003) {    // 相机权限
                    if (PermissionUtils.allGranted(grantResults)) {
                        // Calling openCamera again runs its storage check next, which may lead to
                        // a second request with code 8001.
                        openCamera();
                    }
                } else if (requestCode == 8004) {    // 保存到相册
                    if (PermissionUtils.allGranted(grantResults)) {
                        saveToGallery(imageUrl);
                    }
                } else if (PermissionUtils.allGranted(grantResults)) {    // 存储权限
                    if (requestCode == 8001) {
                        openCamera();
                    } else {
                        openGallery();
                    }
                } else {
                    PermissionUtils.showSettingsDialog(ResourceUtils.getString(R.string.alert_READ_EXTERNAL_STORAGE));
                }
                break;
        }
        return false;
    }

    public void setCropEnabled(boolean crop) {
        cropEnabled = crop;
    }

    /**
     * Content Uris are resolved to a file path through FileUtils, and other Uris use their path
     * part. A callback returning true skips the crop; with no callback, the crop runs whenever
     * cropEnabled is set.
     */
    private void handleImageUri(Uri uri) {
        boolean skip = false;
        if (callback != null) {
            String path = uri.toString().startsWith("content://") ? FileUtils.getFilePathFromUri(uri, activity) : uri.getPath();
            skip = callback.onPicked(uri, path);
        }

        if (skip) return;
        if (cropEnabled) {
            startCrop(uri);
        }
    }

    private void startCrop(Uri uri) {
        if (uri == null) return;
        try {
            Intent intent = buildCropIntent(uri);

            // If no app can handle the crop, nothing is started and onCropped is never called.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivityForResult(intent, 1003);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Intent buildCropIntent(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        if (aspectX > 0 && aspectY > 0) {
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
        }
        if (outputWidth > 0 && outputHeight > 0) {
            intent.putExtra("outputX", outputWidth);
            intent.putExtra("outputY", outputHeight);
        }
        // With return-data false, the crop result is written to the EXTRA_OUTPUT file instead of
        // being returned as a bitmap in the intent.
        intent.putExtra("return-data", false);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // A fresh name is made for each crop, savePath plus the current millis plus ".jpg";
        // onCropped later receives it.
        cropOutputPath = savePath + System.currentTimeMillis() + ".jpg";
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + cropOutputPath));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        return intent;
    }

    /**
     * 把文件路径转换成Content Uri
     */
    private Uri queryImageUri(String path) {
        // Looks for a MediaStore row whose DATA column equals path and builds
        // ".../images/media/<id>" from it. If there is none and the file exists, it inserts a row
        // and returns the new Uri. A SecurityException shows the settings dialog; any failure
        // gives null. The finally block closes the cursor on every return.
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                    new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                return Uri.withAppendedPath(baseUri, "" + id);
            } else {
                // 如果图片不在手机的共享图片数据库，就先把它插入
                if (new File(path).exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, path);
                    return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
            }
        } catch (Exception e) {
            if (e instanceof SecurityException) {
                PermissionUtils.showSettingsDialog(ResourceUtils.getString(R.string.alert_READ_EXTERNAL_STORAGE));
            }
        } finally {
            CommonUtils.closeQuietly(cursor);
        }
        return null;
    }

    /**
     * Returns true when it has just asked for permission, so the caller has to stop and continue
     * from onRequestPermissionsResult with the same code. The check is made only on SDK 24+.
     */
    private boolean checkStoragePermission(int requestCode) {
        // 需要动态申请 读写 存储权限
        if (Build.VERSION.SDK_INT >= 24 && !PermissionUtils.checkPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            return true;
        }
        return false;
    }

    public void openCamera() {
        // The camera permission is checked first (8003), then storage (8001); both have to be
        // granted before capture starts.
        if (!PermissionUtils.checkPermissions(activity, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 8003);
            return;
        }
        if (checkStoragePermission(8001)) return;

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Both tempPath and captureUri are reset on every capture, so only the latest request's
        // file is tracked.
        tempPath = savePath + System.currentTimeMillis() + ".jpg";
        Uri uri = FileUtils.getFileUri(new File(tempPath));
        captureUri = uri;
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivityForResult(intent, 1002);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openGallery() {
        if (checkStoragePermission(8002)) return;

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        tempPath = savePath + System.currentTimeMillis() + ".jpg";

        try {
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                Intent chooserIntent = Intent.createChooser(intent, activity.getString(R.string.select_pic));
                activity.startActivityForResult(chooserIntent, 1001);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveToGallery(String imageUrl) {
        // Stored before any permission request so the 8004 result can retry with this URL.
        this.imageUrl = imageUrl;
        if (!PermissionUtils.checkPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 8004);
            return;
        }
        if (checkStoragePermission(8004)) return;
        final String extension = FileUtils.getFileExtension(imageUrl);
        // Glide downloads the URL to a cache file asynchronously, and onResourceReady copies that
        // file into DCIM. Returning false from either listener method leaves Glide's own handling
        // in place.
        com.bumptech.glide.Glide.with(activity).downloadOnly().load(imageUrl).listener(new com.bumptech.glide.request.RequestListener<File>() {
            @Override
            public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<File> target, boolean isFirstResource) {
                Toast.makeText(activity, "下载图片失败", Toast.LENGTH_SHORT).show();
                return false;
            }

            @Override
            public boolean onResourceReady(File resource, Object model, com.bumptech.glide.request.target.Target<File> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                saveImage(activity, resource.getAbsolutePath(), extension);
                return false;
            }
        }).submit();
    }

    private void saveImage(Context context, String imagePath, String extension) {
        //保存到DCIM文件夹
        String desPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "works_" + System.currentTimeMillis() + "." + extension;
        if (FileUtils.copyFile(imagePath, desPath)) {
            //发送广播通知刷新图库
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + desPath)));
            Toast.makeText(context, "保存图片成功", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "保存图片失败", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * onPicked gets the picked Uri and its resolved path, and returning true skips cropping.
     * onCropped gets the crop output path and is called only when the crop finishes with
     * RESULT_OK.
     */
    public interface Callback {
        boolean onPicked(Uri fileUri, String filePath);

        void onCropped(String filePath);
    }
}
