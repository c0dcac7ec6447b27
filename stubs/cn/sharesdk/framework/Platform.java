// Stand-in for ShareSDK Platform: a share goes through the platform's client app; without the client the listener gets onError.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.mob.MobSDK;

import java.io.File;
import java.util.HashMap;

public abstract class Platform {
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    private static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;

    public abstract String getName();

    /** Package of the client app this platform shares through. */
    protected abstract String getClientPackage();

    /** The error a share reports when the client app is not installed. */
    protected Throwable clientNotExist() {
        return new IllegalStateException(getName() + " client is not installed");
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Hands the content to the client app with ACTION_SEND. The result is posted to the listener
     * on the main thread: onError when the client is missing or refuses, onComplete once handed over.
     */
    public void share(ShareParams params) {
        Context context = MobSDK.getContext();
        Throwable error = null;
        try {
            context.getPackageManager().getPackageInfo(getClientPackage(), 0);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(getClientPackage());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (params.shareType == SHARE_IMAGE) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(params.imagePath)));
            } else {
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, params.title);
                intent.putExtra(Intent.EXTRA_TEXT, params.text == null ? params.url : params.text + " " + params.url);
            }
            context.startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            error = clientNotExist();
        } catch (RuntimeException e) {
            // No activity for the intent, or the system refused the file URI.
            error = e;
        }
        final Throwable result = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (result != null) {
                    listener.onError(Platform.this, ACTION_SHARE, result);
                } else {
                    listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }

    public static class ShareParams {
        private int shareType;
        private String title;
        private String titleUrl;
        private String text;
        private String url;
        private String imageUrl;
        private String imagePath;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }
    }
}
