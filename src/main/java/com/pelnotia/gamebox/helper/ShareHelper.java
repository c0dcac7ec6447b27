/*
 * Shares a ShareInfo together with its image. Glide downloads the image on a background pool, the
 * local file path is stored in the info, and ShareFragment opens in direct-share mode. A failed
 * download still opens the share dialog without an image path. An interrupted wait shows nothing,
 * and an info without imageUrl is ignored.
 */
package com.pelnotia.gamebox.helper;

import com.bumptech.glide.Glide;
import com.pelnotia.gamebox.bean.ShareInfo;
import com.pelnotia.gamebox.ui.common.ShareFragment;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import static com.pelnotia.gamebox.base.AppContext.getApplication;
import static com.pelnotia.gamebox.base.http.HttpRequest.submitConcurrent;
import static com.pelnotia.gamebox.base.util.CommonUtils.isEmpty;

/**
 * 快捷分享
 */

public class ShareHelper {
    /**
     * 快捷分享：下载图片后直接弹出分享
     */
    public static void shareWithImage(final ShareInfo info) {
        // With no image URL the method returns at once and no share dialog is shown.
        if (isEmpty(info.imageUrl)) return;

        // future.get() blocks, so the download and the wait run on HttpRequest's concurrent
        // executor instead of the calling thread.
        submitConcurrent(new Runnable() {
            @Override
            public void run() {
                // Integer.MIN_VALUE for both sizes is Glide's SIZE_ORIGINAL, so the file is
                // fetched at full size with no resizing.
                Future<File> future = Glide.with(getApplication())
                        .downloadOnly().load(info.imageUrl)
                        .submit(Integer.MIN_VALUE, Integer.MIN_VALUE);
                try {
                    // 显示分享dialog
                    File file = future.get();
                    // This changes the caller's ShareInfo; imagePath stays unset when the download
                    // fails.
                    info.imagePath = file.getAbsolutePath();
                    showShareDialog(info);
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    // 图片下载失败时仍弹出分享
                    showShareDialog(info);
                } catch (InterruptedException e) {
                    // When the wait is interrupted, the share dialog is skipped.
                    e.printStackTrace();
                }
            }
        });
    }

    private static void showShareDialog(final ShareInfo info) {
        ShareFragment.Builder builder = new ShareFragment.Builder();
        builder.setDirectShare(true);
        builder.setShareInfo(info);
        builder.show();
    }
}
