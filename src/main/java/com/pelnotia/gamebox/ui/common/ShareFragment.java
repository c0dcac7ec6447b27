/*
 * Full-screen bottom-sheet dialog that shares a ShareInfo through ShareSDK to WeChat, WeChat
 * Moments, QQ, QZone or Sina Weibo, or copies its link. A Builder fills a ShareInfo and stores it
 * in the fragment arguments, and onCreate reads it back. In direct-share mode the sheet is hidden
 * and the platform chosen by ShareInfo.type is shared to at once; otherwise the sheet slides in
 * and the user picks. shareTo shows a loading view and registers this fragment as the platform
 * listener, and each of onComplete, onError and onCancel ends by dismissing.
 */
package com.pelnotia.gamebox.ui.common;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.base.listener.AnimatorEndListener;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.Logger;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.base.util.ViewAnimator;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.bean.ShareInfo;

import java.util.HashMap;

public class ShareFragment extends BaseDialogFragment implements View.OnClickListener, PlatformActionListener {
    private static final String TAG = ShareFragment.class.getSimpleName();

    /**
     * Read from the "shareInfo" argument in onCreate; onViewCreated and onActivityCreated
     * dereference it.
     */
    private ShareInfo shareInfo;
    private ShareListener shareListener;
    private View shareBox, loadingBox;

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * In direct-share mode the sheet was never shown, so the dialog closes at once instead of
     * waiting for a slide-out animation. dismissAllowingStateLoss avoids the exception a plain
     * dismiss throws once the host state has been saved, which can happen while the user is in
     * another app during sharing.
     */
    private void animateDismiss() {
        if (shareInfo != null && shareInfo.isDirectShare) {
            dismissAllowingStateLoss();
            return;
        }
        ViewAnimator.hideWithListener(shareBox, R.anim.slide_bottom_out, new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                dismissAllowingStateLoss();
            }
        });
    }

    private void shareTo(String name) {
        if (shareInfo == null)
            return;
        // Only the fields for the chosen type are filled. Webpages get title, text and url, with
        // url used as both title URL and URL; images get the local image path; any other type
        // carries just the share type.
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(shareInfo.shareType);
        switch (shareInfo.shareType) {
            case Platform.SHARE_WEBPAGE:
                // The image URL is passed only when it starts with "http". For example, a value
                // like "/sdcard/a.jpg" is dropped and the webpage is shared without an image.
                if (CommonUtils.isNotEmpty(shareInfo.imageUrl) && shareInfo.imageUrl.startsWith("http")) {
                    params.setImageUrl(shareInfo.imageUrl);
                }
                params.setTitleUrl(shareInfo.url);
                params.setUrl(shareInfo.url);
                params.setTitle(shareInfo.title);
                params.setText(shareInfo.text);
                break;
            case Platform.SHARE_IMAGE:
                params.setImagePath(shareInfo.imagePath);
                break;
        }
        Platform platform = ShareSDK.getPlatform(name);
        // The loading view stays up until onResume hides it or a callback dismisses the dialog.
        showLoading(true);
        platform.setPlatformActionListener(this);
        platform.share(params);
    }

    private void shareDirectly() {
        // The sheet is hidden and the share is posted to run after the view is attached. Any type
        // value other than QQ, Moments or QZone falls back to plain WeChat.
        shareBox.setVisibility(View.GONE);
        shareBox.post(new Runnable() {
            @Override
            public void run() {
                switch (shareInfo.type) {
                    case ShareInfo.PLATFORM_TYPE_QQ:
                        shareTo(QQ.NAME);
                        break;
                    case ShareInfo.PLATFORM_TYPE_WECHAT_CIRCLE:
                        shareTo(WechatMoments.NAME);
                        break;
                    case ShareInfo.PLATFORM_TYPE_QQ_ZONE:
                        shareTo(QZone.NAME);
                        break;
                    default:
                        shareTo(Wechat.NAME);
                        break;
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        animateDismiss();
        // Returning true marks the back press as handled, so the dialog closes through the same
        // path as the cancel button.
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The slide-in only runs when the sheet is meant to be visible.
        if (!shareInfo.isDirectShare) {
            ViewAnimator.showWithDuration(shareBox, R.anim.slide_bottom_in, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle_fullscreen);
        Bundle args = getArguments();
        if (args != null) {
            shareInfo = args.getParcelable("shareInfo");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_share, container, false);
        return view;
    }

    @Override
    public void onResume() {
        // Hides the loading view on every resume, such as when the user comes back from the target
        // app after a share.
        showLoading(false);
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViewAndClick(R.id.btn_cancel, this);
        findViewAndClick(R.id.mask, this);
        shareBox = findView(R.id.box_share);
        loadingBox = findView(R.id.box_loading);
        findViewAndClick(R.id.tv_wechat, this);
        findViewAndClick(R.id.tv_moment, this);
        findViewAndClick(R.id.tv_qq, this);
        findViewAndClick(R.id.tv_weibo, this);
        findViewAndClick(R.id.tv_qzone, this);

        // The copy-link entry is shown and made clickable only for webpage shares, which are the
        // ones built around a URL.
        if (shareInfo.shareType == Platform.SHARE_WEBPAGE) {
            findView(R.id.tv_link).setVisibility(View.VISIBLE);
            findViewAndClick(R.id.tv_link, this);
        } else {
            findView(R.id.tv_link).setVisibility(View.GONE);
        }

        // Direct share starts here, after the views it hides and uses are bound.
        if (shareInfo.isDirectShare) {
            shareDirectly();
        }
    }

    @Override
    public void setWindowLayout(final Window window) {
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // The window is stretched to the full screen size so the mask view can cover the area
            // around the sheet.
            lp.width = ViewUtils.getScreenWidth();
            lp.height = ViewUtils.getScreenHeight();
            window.setAttributes(lp);
            // Whenever the system UI visibility changes, a fixed flag value is reapplied; before
            // KitKat that value is the low-profile flag.
            window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    int uiOptions;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        uiOptions = 0x00001000;
                    } else {
                        uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
                    }
                    window.getDecorView().setSystemUiVisibility(uiOptions);
                }
            });
        }
    }

    @Override
    public void onCancel(Platform platform, int i) {
        Logger.info(TAG, platform.getName() + " onCancel");
        // A cancelled share closes the dialog without a toast and without calling the listener.
        animateDismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
            // Tapping either the cancel button or the mask dismisses the dialog with the
            // animation.
            case R.id.mask:
                animateDismiss();
                break;

            case R.id.tv_wechat:
                shareTo(Wechat.NAME);
                break;
            case R.id.tv_moment:
                shareTo(WechatMoments.NAME);
                break;
            case R.id.tv_qq:
                shareTo(QQ.NAME);
                break;
            case R.id.tv_weibo:
                shareTo(SinaWeibo.NAME);
                break;

            case R.id.tv_qzone:
                shareTo(QZone.NAME);
                break;
            case R.id.tv_link:
                // Copies the share URL without closing the dialog.
                StringUtils.copyToClipboard(shareInfo.url);
                break;
        }

    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        Logger.info(TAG, platform.getName() + " onComplete");
        // The listener is told only on success; errors and cancels just dismiss.
        ToastUtils.showResText(R.string.share_success);
        if (shareListener != null) {
            shareListener.onShared();
        }
        animateDismiss();
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        Logger.error(TAG, platform.getName(), throwable);
        // A missing WeChat client gets its own message, and every other failure shows the generic
        // share error.
        if (throwable instanceof WechatClientNotExistException) {
            ToastUtils.showResText(R.string.tip_wechat_not_install);
        } else {
            ToastUtils.showResText(R.string.tip_share_err);
        }
        animateDismiss();
    }

    /**
     * Returns this so the call can be chained after build().
     */
    public ShareFragment setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
        return this;
    }

    protected void showLoading(boolean loading) {
        // loadingBox is null until onViewCreated binds it, so earlier calls are ignored.
        if (loadingBox != null) {
            loadingBox.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    public interface ShareListener {
        void onShared();
    }

    public static class Builder {
        /**
         * Changed in place by the setters and placed into the fragment arguments by build().
         */
        private ShareInfo info;

        public Builder() {
            info = new ShareInfo();
        }

        public ShareFragment build() {
            ShareFragment fragment = new ShareFragment();
            Bundle args = new Bundle();
            args.putParcelable("shareInfo", info);
            fragment.setArguments(args);
            return fragment;
        }

        public Builder setImagePath(String imagePath) {
            info.imagePath = imagePath;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            info.imageUrl = imageUrl;
            return this;
        }

        public Builder setDirectShare(boolean directShare) {
            info.isDirectShare = directShare;
            return this;
        }

        /**
         * Replaces the whole ShareInfo, so values set before this call are lost, while setters
         * called afterwards write into the passed object.
         */
        public Builder setShareInfo(ShareInfo shareInfo) {
            this.info = shareInfo;
            return this;
        }

        public Builder setText(String text) {
            info.text = text;
            return this;
        }

        public Builder setTitle(String title) {
            info.title = title;
            return this;
        }

        public Builder setShareType(int shareType) {
            info.shareType = shareType;
            return this;
        }

        public Builder setUrl(String url) {
            info.url = url;
            return this;
        }

        /**
         * Builds a new fragment on each call and shows it.
         */
        public void show() {
            build().showSelf();
        }
    }
}
