/*
 * Shows the user's invite code next to a poster image fetched from the server, and lets the user
 * share a screenshot of that screen. onCreate checks the code, prepares a cache file named after
 * it, and calls loadPoster. The response handlers then put either the downloaded poster or a
 * bundled fallback picture into posterView. onClick captures shareRoot off the main thread into
 * posterFile and builds a ShareFragment from it; the posterFile and shareFragment fields carry
 * that first capture over to later clicks.
 */
package com.pelnotia.gamebox.ui.user;

import okhttp3.Call;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.BitmapUtils;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.ui.common.ShareFragment;
import com.pelnotia.gamebox.user.StoragePaths;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

public class ShareInviteCodeActivity extends TitleActivity
{
    /**
     * Must not be empty; onCreate finishes the screen before any view or request setup when it is
     * missing.
     */
    private String inviteCode;
    /**
     * The path is the image cache dir plus the invite code plus ".jpg", so code "AB12" gives
     * ".../AB12.jpg". It holds the capture that gets shared.
     */
    private File posterFile;
    private Button shareButton;
    /**
     * Stays null until the first capture finishes; after that, clicks reopen it without capturing
     * again.
     */
    private ShareFragment shareFragment;
    private View shareRoot;
    private ImageView posterView;

    private void loadPoster()
    {
        setLoadingVisible(true);
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("invitation/invite_poster");
        // Request id 1042 tags this call, but the handlers below don't check the id, so every
        // success or error reaching them is treated as the poster request.
        request.setRequestId(1042);
        request.execute(this);
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callback, Exception err)
    {
        setLoadingVisible(false);
        // Falls back to the bundled picture so the screen still has a poster to capture and share.
        posterView.setImageResource(R.drawable.pic_invite_share);
    }

    public void onClick(View v)
    {
        // A capture is redone when the file is missing or empty, or when no fragment was built
        // yet; otherwise the earlier fragment is shown again.
        if (posterFile == null || !posterFile.exists() || posterFile.length() <= 0 || shareFragment == null) {
            setLoadingVisible(true);
            // The share button stays hidden and the loading state stays shown for the whole
            // capture; both are restored on the UI thread before the sheet opens.
            shareButton.setVisibility(View.INVISIBLE);
            HttpRequest.submitConcurrent(new Runnable()
            {
                @Override
                public void run()
                {
                    // Runs on the pool behind submitConcurrent, so drawing the view to a bitmap
                    // and writing it to disk don't block the UI thread.
                    Bitmap bitmap = BitmapUtils.captureView(shareRoot);
                    BitmapUtils.saveBitmap(bitmap, posterFile.getAbsolutePath());
                    // Building and showing the fragment touches views and the fragment manager, so
                    // that work moves back to the UI thread.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setLoadingVisible(false);
                            shareButton.setVisibility(View.VISIBLE);

                            ShareFragment.Builder builder = ShareFragment.newBuilder();
                            builder.setShareType(Platform.SHARE_IMAGE);
                            builder.setImagePath(posterFile.getAbsolutePath());
                            builder.setText(getString(R.string.text_share_invite_code, inviteCode));
                            shareFragment = builder.build();
                            shareFragment.showSelf();
                        }
                    });
                }
            });
        } else shareFragment.showSelf();
    }

    /**
     * Saves nothing and skips the superclass call, so no instance state is written for this
     * screen.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onSaveInstanceState(Bundle outState) {}

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_share_invite_code);

        titleBar.setTitle(R.string.share_to_friend);

        inviteCode = getIntent().getStringExtra("inviteCode");
        if (CommonUtils.isEmpty(inviteCode)) {
            ToastUtils.showResText(R.string.tip_data_error);
            finish();
            return;
        }

        shareRoot = findView(R.id.box_share_root);
        shareButton = (Button) findView(R.id.btn_share);
        setViewValue(R.id.tv_invite_code, inviteCode);

        posterView = (ImageView) findView(R.id.iv_pic);
        getSupportFragmentManager();

        String fileName = StoragePaths.getImageCacheDir() + inviteCode + ".jpg";
        posterFile = new File(fileName);
        // Deletes a file left by an earlier visit, so the first click captures the current screen
        // instead of reusing an old image.
        if (posterFile.exists()) posterFile.delete();

        loadPoster();
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback)
    {
        // Reads the nested "data.url" key and defaults to "", so a missing key takes the fallback
        // branch below.
        String posterUrl = response.optString("data.url", "");
        if (CommonUtils.isNotEmpty(posterUrl)) {
            Glide.with(this).download(posterUrl).listener(new RequestListener<File>()
            {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource)
                {
                    setLoadingVisible(false);
                    posterView.setImageResource(R.drawable.pic_invite_share);
                    // Returning true marks the result as handled, so Glide does not pass it on to
                    // the target.
                    return true;
                }

                @Override
                public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource)
                {
                    setLoadingVisible(false);
                    // Glide downloads to a file, which is decoded here into a bitmap for the image
                    // view.
                    Bitmap bitmap = BitmapFactory.decodeFile(resource.getAbsolutePath());
                    posterView.setImageBitmap(bitmap);
                    return true;
                }
            }).submit(ViewUtils.dpToPx(281.0F), ViewUtils.dpToPx(493.0F));
        } else {
            setLoadingVisible(false);
            posterView.setImageResource(R.drawable.pic_invite_share);
        }
    }
}
