/*
 * Bitmap helpers for loading, shrinking, rotating, saving and capturing images. Loading from a
 * file or URL and compressing a file all use two passes. The first decodes only bounds, then
 * calculateInSampleSize picks a power-of-scale factor, and the second decodes the pixels at that
 * scale. compressFileSized also applies EXIF rotation and writes through FileUtils.saveBitmap.
 * saveToGallery inserts into MediaStore and triggers a media scan, and captureView draws a
 * laid-out view into a new bitmap.
 */
package com.pelnotia.gamebox.base.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    /**
     * Pairs the image's short side with the smaller target and its long side with the larger one.
     * Each ratio is rounded to the nearest integer by adding 0.5 before truncation, and the larger
     * ratio wins. Example: 4000x3000 against 960x960 gives 3000/960+0.5=3.625 and
     * 4000/960+0.5=4.67, so 4. A 400x300 image gives 0, which BitmapFactory treats as no
     * subsampling.
     */
    public static int calculateInSampleSize(int width, int height, int targetWidth, int targetHeight) {

        // Orients the target so targetWidth is the shorter side, making the result independent of
        // portrait or landscape order.
        if (targetWidth > targetHeight) {
            int temp = targetWidth;
            targetWidth = targetHeight;
            targetHeight = temp;
        }

        int small = Math.min(width, height);
        int big = Math.max(width, height);

        float shortSideRatio = small * 1.0f / targetWidth + 0.5f;
        float longSideRatio = big * 1.0f / targetHeight + 0.5f;

        return (int) Math.max(shortSideRatio, longSideRatio);
    }

    /**
     * 压缩 (长、宽度最大为 960)
     */
    public static boolean compressFile(String filepath, String newFilePath) {
        return compressFileSized(filepath, newFilePath, 960, 960);
    }

    /**
     * 压缩 指定宽、高
     */
    public static boolean compressFileSized(String filepath, String newFilePath, int targetWidth, int targetHeight) {
        try {
            Bitmap bitmap;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filepath, options);

            // Bounds come from the header-only decode above. For an unreadable file they are -1,
            // which leads to a factor of 0.
            int inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, targetWidth, targetHeight);
            int degree = readExifRotation(filepath);
            Logger.debugFormat(TAG, "compressBitmap filepath : %s, Width %d, Height %d, targetWidth %d, targetHeight %d",
                    filepath, options.outWidth, options.outHeight, targetWidth, targetHeight);
            // Only writes when the factor is at least 2, meaning a side is at least 1.5 times its
            // target. Smaller images return false with no file written, the same as a failure.
            if (inSampleSize > 1) {
                options.inJustDecodeBounds = false;
                options.inSampleSize = inSampleSize;
                bitmap = BitmapFactory.decodeFile(filepath, options);
                // Rotates the decoded pixels by the EXIF angle, so the saved image is upright.
                bitmap = rotateBitmap(bitmap, degree);
                // 压缩
                if (FileUtils.saveBitmap(bitmap, newFilePath)) {
                    Logger.debugFormat(TAG, "compressBitmap newFilePath : %s, inSampleSize %d, newWidth %d, newHeight %d ",
                            newFilePath, inSampleSize, bitmap.getWidth(), bitmap.getHeight());
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 加载网络地址的图片成Bitmap(长、宽度最大为 960)
     */
    public static Bitmap loadUrlBitmap(String url) {
        return loadUrlBitmapSized(url, 960, 960);
    }

    /**
     * 加载网络地址的图片成Bitmap
     */
    public static Bitmap loadUrlBitmapSized(String url, int targetWidth, int targetHeight) {
        BufferedInputStream bufferedInputStream = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(com.pelnotia.gamebox.base.http.HttpRequest.resolveUrl(url)).openConnection();
            connection.setConnectTimeout(5 * 1000);
            connection.setReadTimeout(10 * 1000);
            connection.setRequestMethod("GET");
            bufferedInputStream = new BufferedInputStream(connection.getInputStream());
            int contentLength = connection.getContentLength();
            // Marks with the content length, or with Integer.MAX_VALUE when the length is unknown
            // (-1). This lets reset rewind to the start after the bounds pass has consumed bytes.
            bufferedInputStream.mark(contentLength >= 0 ? contentLength : Integer.MAX_VALUE);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(bufferedInputStream, null, options);
            int inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, targetWidth, targetHeight);
            Logger.debugFormat(TAG, "loadBitmap url : %s, Width %d, Height %d, targetWidth %d, targetHeight %d, inSampleSize %d,",
                    url, options.outWidth, options.outHeight, targetWidth, targetHeight, inSampleSize);

            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            // Rewinds to the mark so the full decode reads the stream from its beginning.
            bufferedInputStream.reset();
            return BitmapFactory.decodeStream(bufferedInputStream, null, options);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            CommonUtils.closeQuietly(bufferedInputStream);
        }
        return null;
    }

    /**
     * 加载文件 (长、宽度最大为 960)
     */
    public static Bitmap loadFileBitmap(String filepath) {
        return loadFileBitmapSized(filepath, 960, 960);
    }

    /**
     * 加载文件
     */
    public static Bitmap loadFileBitmapSized(String filepath, int targetWidth, int targetHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filepath, options);
            int inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, targetWidth, targetHeight);
            Logger.debugFormat(TAG, "loadBitmap filepath : %s, Width %d, Height %d, targetWidth %d, targetHeight %d, inSampleSize %d,",
                    filepath, options.outWidth, options.outHeight, targetWidth, targetHeight, inSampleSize);

            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            // Second pass at the computed scale; decodeFile returns null for a file it cannot
            // decode.
            return BitmapFactory.decodeFile(filepath, options);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 读取图片属性：旋转的角度
     */
    public static int readExifRotation(String filepath) {
        ExifInterface exif;
        int degree = 0;
        try {
            exif = new ExifInterface(filepath);
            int result = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (result) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 旋转图片
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int signedDegrees) {
        // 图片旋转
        if (signedDegrees % 360 != 0) {
            Matrix m = new Matrix();
            m.postRotate(signedDegrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        return bitmap;
    }

    /**
     * 保存Bitmap -> file
     */
    public static boolean saveBitmap(Bitmap bitmap, String filepath) {
        return saveBitmapQuality(bitmap, filepath, 100);
    }

    /**
     * Deletes any existing file first, then writes JPEG at the given quality (0 to 100). Returns
     * compress's result; a null bitmap or an exception gives false, and the stream is closed
     * either way.
     */
    public static boolean saveBitmapQuality(Bitmap bitmap, String filepath, int quality) {
        if (bitmap != null) {
            FileOutputStream fileOutputStream = null;
            try {
                File file = new File(filepath);
                if (file.exists()) {
                    file.delete();
                }
                fileOutputStream = new FileOutputStream(file);
                boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
                fileOutputStream.flush();
                return compressed;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CommonUtils.closeQuietly(fileOutputStream);
            }
        }
        return false;
    }

    /**
     * 保存 Bitmap -> gallery
     */
    public static String saveToGallery(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        String path = null;
        // The name uses the local time to the second, so two saves within the same second get the
        // same title.
        String fileName = "GameBox_" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(new Date()) + ".jpg";

        // insertImage returns the new content URI as a string, or null if the insert fails.
        String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, fileName, null);
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        // The scan broadcast is sent only if the content URI resolves to a file path; the method
        // returns that path, or null.
        path = FileUtils.getFilePathFromUri(uri, context);
        if (path != null) {
            // Notify MediaScanner
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            uri = FileUtils.getFileUri(new File(path));
            intent.setData(uri);
            context.sendBroadcast(intent);
        }

        return path;
    }

    /**
     * 视图截图
     */
    public static Bitmap captureView(View view) {
        // An unlaid-out view has zero size, and createBitmap rejects zero dimensions, so such
        // views return null.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // 设置Canvas背景色
        Drawable background = view.getBackground();
        // Fills the canvas first so that areas the view leaves transparent come out as its
        // background, or white when it has none.
        if (background != null) {
            background.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        // 绘制当前View到目标Canvas
        view.draw(canvas);
        return bitmap;
    }
}
