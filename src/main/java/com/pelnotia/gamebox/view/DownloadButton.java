/*
 * A download control for one game that shows either a text label or a CircleProgress in the same
 * frame, depending on the download state. bindGameInfo builds a DownloadInfo from the game,
 * registers this view as a DownloadManager listener and hands any stored download to
 * bindDownloadInfo; later changes arrive through onDownloadChanged, which picks text, colours and
 * visibility per status. A click first sends request 1027 to user/idcard_can_play_game, and the
 * reply's code goes to handleCheckResult, which shows a dialog, opens the installed app or runs
 * handleDownloadAction. The listener is removed in onDetachedFromWindow.
 */
package com.pelnotia.gamebox.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.bean.DownloadInfo;
import com.pelnotia.gamebox.bean.GameInfo;
import com.pelnotia.gamebox.user.DownloadManager;
import com.pelnotia.gamebox.service.DownloadInfoCallback;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.ui.user.RealnameRecognizeActivity;

import java.io.File;

import okhttp3.Call;

/**
 * Download button
 */
public class DownloadButton extends FrameLayout implements DownloadInfoCallback, View.OnClickListener, HttpRequest.Callback {

    private CircleProgress progressView;
    private TextView statusText;

    /**
     * Accent colour for the outlined label states and for every CircleProgress stroke.
     */
    private int textColor;
    /**
     * Current target of the button; null until bound, and onClick and onDownloadChanged do nothing
     * while it is null.
     */
    private DownloadInfo downloadInfo;
    /**
     * Created lazily by getTaskTools and reused for every click.
     */
    private HttpRequest taskTools;

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        textColor = Color.parseColor("#ff833b");
        // text
        statusText = new TextView(context);
        statusText.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        statusText.setText(R.string.download);
        statusText.setBackgroundResource(R.drawable.red_to_orange_hcrect_selector);
        statusText.setGravity(Gravity.CENTER);
        statusText.setTextColor(Color.WHITE);
        statusText.setTextSize(12.0f);
        // progress view
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        progressView = new CircleProgress(context);
        progressView.setLayoutParams(lp);
        // Sizes are given in dp and converted to pixels; the progress view starts hidden.
        progressView.setCircleWidth(ViewUtils.dpToPx(1f));
        progressView.setColor(textColor);
        progressView.setProgressWidth(ViewUtils.dpToPx(2.5f));
        progressView.setRectWidth(ViewUtils.dpToPx(8f));
        progressView.setVisibility(View.GONE);
        // OnClick
        statusText.setOnClickListener(this);
        // Label, progress view and the frame itself all route clicks to the same onClick.
        progressView.setOnClickListener(this);
        setOnClickListener(this);
        // add view
        addView(progressView);
        // The label is added last so it draws above the progress view; the state code toggles
        // their visibility so only one shows.
        addView(statusText);
    }

    private void handleCheckResult(int resultCode) {
        // Codes from the check reply: 0 shows a notice, 200 continues to open or download, 4004
        // offers a button to the real-name screen, and any other code does nothing.
        switch (resultCode) {
            case 0: {
                TipDialog.Builder dialog = TipDialog.newBuilder();
                dialog.setContentRes(R.string.minor_cant_play);
                dialog.show();
                break;
            }
            case 200:
                // An installed game is opened by package name instead of being downloaded again.
                if (CommonUtils.isAppInstalled(getContext(), downloadInfo.packageName)) {
                    CommonUtils.openUri(downloadInfo.packageName);
                } else {
                    handleDownloadAction();
                }
                break;
            case 4004:
                TipDialog.Builder dialog = TipDialog.newBuilder();
                dialog.setContentRes(R.string.need_identity);
                dialog.setRightRes(R.string.goto_identity);
                dialog.setRightListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.startActivityFromTop(RealnameRecognizeActivity.class);
                    }
                });
                dialog.show();
                break;
        }
    }

    private void handleDownloadAction() {
        // Statuses 0, 1 and 2 pause; 16 installs or re-resumes; 32 opens the app; 8 drops the
        // stored entry for this URL and starts again; any other status, including the 4 that
        // bindDownloadInfo assigns, starts the download.
        switch (downloadInfo.status) {
            case 0:
            case 1:
            case 2:
                DownloadManager.getInstance().pauseDownload(downloadInfo);
                break;
            case 16:
                // 下载完成，检查安装包是否存在
                File file = new File(downloadInfo.filePath);
                // A missing or zero-length file counts as not downloaded: a toast, the label back
                // to download, and the download resumed.
                if (!file.exists() || file.length() == 0) {
                    ToastUtils.showResText(R.string.tip_apk_not_found);
                    statusText.setText(R.string.download);
                    DownloadManager.getInstance().resumeDownload(downloadInfo);
                } else {
                    CommonUtils.openFilePath(getContext(), downloadInfo.filePath);
                }
                break;
            case 32:
                CommonUtils.openUri(downloadInfo.packageName);
                break;
            case 8:
                DownloadManager.getInstance().forgetDownload(downloadInfo.downloadUrl);
                DownloadManager.getInstance().startDownload(downloadInfo);
                break;
            default:
                DownloadManager.getInstance().startDownload(downloadInfo);
                break;
        }
    }

    /**
     * Restores the filled, enabled label and hides the progress view; callers then set the label
     * text for states that should look clickable.
     */
    private void showDefaultStyle() {
        statusText.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        statusText.setBackgroundResource(R.drawable.red_to_orange_hcrect_selector);
        statusText.setTextColor(Color.WHITE);
        statusText.setEnabled(true);
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call request, Exception e) {
        // Only the permission check routes errors through handleCheckResult, so a 0 or 4004 code
        // delivered as an error still gets its dialog; other requests show the response's error
        // toast.
        if (requestId == 1027) {
            handleCheckResult(response.getCode());
        } else {
            response.showErrorToast();
        }
    }

    public void bindDownloadInfo(DownloadInfo info, boolean isNew) {
        if (info == null) {
            return;
        }
        downloadInfo = info;
        if (isNew) {
            // For a freshly loaded entry, any status below 8 is rewritten to 4, which renders as
            // the progress ring with the triangle and makes a click start the download.
            if (info.status < 8) {
                info.status = 4;
            }
        } else if (info.status == 2) {
            statusText.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
        }
        if (info.status == 16) {
            File file = new File(info.filePath);
            // A finished download whose file is gone is resumed and the method returns without
            // onDownloadChanged, so the label keeps the default look set in bindGameInfo.
            if (!file.exists() || file.length() == 0) {
                DownloadManager.getInstance().resumeDownload(info);
                return;
            }
        }
        onDownloadChanged(info);
    }

    public void bindGameInfo(GameInfo gameInfo) {
        // Fresh DownloadInfo built from the game; bindDownloadInfo replaces it with the manager's
        // entry when one is found.
        downloadInfo = new DownloadInfo();
        downloadInfo.downloadUrl = gameInfo.down_url;
        downloadInfo.packageName = gameInfo.pack_name;
        downloadInfo.gameId = gameInfo.id;
        downloadInfo.imgUrl = gameInfo.icon;
        downloadInfo.name = gameInfo.game_name;
        downloadInfo.versionName = gameInfo.version;
        // The listener below is registered before the installed and empty-URL checks, so even
        // after an early return this view still receives updates for its URL.
        showDefaultStyle();

        // 监听下载状态
        DownloadManager.getInstance().addListener(this);
        // 检查是否已安装
        if (CommonUtils.isAppInstalled(getContext(), gameInfo.pack_name)) {
            statusText.setBackgroundResource(R.drawable.white_hcrect_fshape);
            statusText.setTextColor(textColor);
            statusText.setText(R.string.open);
            return;
        }
        // 无下载地址不具备下载功能
        if (CommonUtils.isEmpty(gameInfo.down_url)) {
            // No download URL: the label keeps the default look but is disabled.
            statusText.setEnabled(false);
            return;
        }
        // 查询下载列表
        DownloadInfo info = DownloadManager.getInstance().getDownload(gameInfo.down_url);
        // getDownload yields an entry the manager already tracks; otherwise loadDownload supplies
        // one and it is marked new; if both are null, bindDownloadInfo returns and the default
        // look stays.
        boolean isNew = false;
        if (info == null) {
            info = DownloadManager.getInstance().loadDownload(gameInfo.down_url);
            isNew = true;
        }
        bindDownloadInfo(info, isNew);
    }

    /**
     * 设置文本描述
     */
    public void setStatusText(String text) {
        // Resets to the default filled look before replacing the text.
        showDefaultStyle();
        statusText.setText(text);
    }

    /**
     * 获取下载信息
     */
    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public HttpRequest getTaskTools() {
        if (taskTools == null) {
            taskTools = new HttpRequest();
        }
        return taskTools;
    }

    public void showProgress() {
        // Swaps to the progress view without changing its mode or value.
        statusText.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDownloadChanged(DownloadInfo info) {
        // Every button shares the manager's callbacks, so only an update whose downloadUrl matches
        // this button's is applied.
        if (info == null || downloadInfo == null || !info.downloadUrl.equals(downloadInfo.downloadUrl)) {
            return;
        }
        // Per status: 0 outlined waiting text, 1 progress view, 2 progress value only, 16 install,
        // 8 retry, 4 progress view with triangle, 32 outlined open, any other download.
        switch (info.status) {
            case 0:
                statusText.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                statusText.setBackgroundResource(R.drawable.white_hcrect_fshape);
                statusText.setTextColor(textColor);
                statusText.setText(R.string.waiting);
                break;
            case 1:
                statusText.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                break;
            case 2:
                progressView.setProgress(info.progress);
                break;
            case 16:
                showDefaultStyle();
                statusText.setText(R.string.install);
                break;
            case 8:
                showDefaultStyle();
                statusText.setText(R.string.retry);
                break;
            case 4:
                statusText.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                progressView.setProgress(info.progress);
                // setProgress stores the value and switches to the square; reset right after
                // switches back to the triangle while the arc keeps info.progress.
                progressView.reset();
                break;
            case 32:
                statusText.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                statusText.setBackgroundResource(R.drawable.white_hcrect_fshape);
                statusText.setTextColor(textColor);
                statusText.setText(R.string.open);
                break;
            default:
                showDefaultStyle();
                statusText.setText(R.string.download);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (downloadInfo == null) return;
        // The context must be a BaseActivity; otherwise this cast throws ClassCastException.
        BaseActivity activity = (BaseActivity) getContext();
        HttpRequest taskTools = getTaskTools();
        // http请求
        taskTools.setAppPhpPath("user/idcard_can_play_game");
        // Every click, in any state, sends this check first; the actual action runs only once the
        // reply reaches handleCheckResult.
        taskTools.setRequestId(1027);
        taskTools.setLoadingView(activity.showLoading());
        taskTools.setShowLoading(true);
        taskTools.execute(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters so the manager stops calling this view once it leaves the window.
        DownloadManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    /**
     * 绑定游戏数据
     */
    public void setInfo(GameInfo gameInfo) {
        // Unlike bindGameInfo, registers no listener and reads nothing from DownloadManager; it
        // only settles the installed and no-URL looks, and otherwise leaves the label's text,
        // background and enabled flag as they were.
        downloadInfo = new DownloadInfo();
        downloadInfo.downloadUrl = gameInfo.down_url;
        downloadInfo.packageName = gameInfo.pack_name;
        downloadInfo.gameId = gameInfo.id;
        downloadInfo.imgUrl = gameInfo.icon;
        downloadInfo.name = gameInfo.game_name;
        downloadInfo.versionName = gameInfo.version;

        statusText.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        // 检查是否已安装
        if (CommonUtils.isAppInstalled(getContext(), gameInfo.pack_name)) {
            statusText.setBackgroundResource(R.drawable.white_hcrect_fshape);
            statusText.setTextColor(textColor);
            statusText.setEnabled(true);
            statusText.setText(R.string.open);
        }
        // 无下载地址不具备下载功能
        else if (CommonUtils.isEmpty(gameInfo.down_url)) {
            statusText.setBackgroundResource(R.drawable.red_to_orange_hcrect_selector);
            statusText.setTextColor(Color.WHITE);
            statusText.setEnabled(false);
            statusText.setText(R.string.download);
        }
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call request) {
        // Status 0 (minor) also counts as a success, so the answer's own code decides.
        handleCheckResult(response.getCode());
    }

    /**
     * 绑定下载数据
     */
    public void setInfo(DownloadInfo downloadInfo) {
        // Same checks as the GameInfo overload, but keeps the given DownloadInfo object itself as
        // the target.
        this.downloadInfo = downloadInfo;
        statusText.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        // 检查是否已安装
        if (CommonUtils.isAppInstalled(getContext(), downloadInfo.packageName)) {
            statusText.setBackgroundResource(R.drawable.white_hcrect_fshape);
            statusText.setTextColor(textColor);
            statusText.setEnabled(true);
            statusText.setText(R.string.open);
        }
        // 无下载地址不具备下载功能
        else if (CommonUtils.isEmpty(downloadInfo.downloadUrl)) {
            statusText.setBackgroundResource(R.drawable.red_to_orange_hcrect_selector);
            statusText.setTextColor(Color.WHITE);
            statusText.setEnabled(false);
            statusText.setText(R.string.download);
        }
    }
}
