/*
 * Shows an app update prompt built from a VersionInfo passed in the fragment arguments, and
 * downloads and installs the new package. The first click on the update button registers this
 * dialog as a DownloadManager listener and starts the download. onDownloadChanged then restyles
 * the button or dismisses the dialog. After a status of 16 arrives, a later click opens the
 * downloaded file. How the dialog can close depends on base_version: above 271200 the close icon
 * is hidden and the dialog stays open through the download; otherwise status 1 or 16 dismisses it.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.bean.DownloadInfo;
import com.pelnotia.gamebox.bean.VersionInfo;
import com.pelnotia.gamebox.service.DownloadInfoCallback;
import com.pelnotia.gamebox.user.DownloadManager;
import com.pelnotia.gamebox.user.StoragePaths;

import java.io.File;

/**
 * 版本更新
 */
public class UpdateDialog extends BaseDialogFragment implements View.OnClickListener, DownloadInfoCallback {

    private Button updateButton;
    private boolean downloaded;
    private VersionInfo versionInfo;

    /**
     * Returns true only when base_version exceeds 271200, the same test that hides the close icon;
     * the result goes to the base class's back handling.
     */
    @Override
    public boolean onBackPressed() {
        return versionInfo.base_version > 271200;
    }

    /**
     * Stores the VersionInfo as a Parcelable under "versionInfo", the key onCreate reads back, so
     * the dialog can be rebuilt from its arguments.
     */
    public static UpdateDialog newInstance(VersionInfo versionInfo) {
        Bundle args = new Bundle();
        args.putParcelable("versionInfo", versionInfo);
        UpdateDialog dialog = new UpdateDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            versionInfo = getArguments().getParcelable("versionInfo");
        }

        // Without version data there is nothing to show, so the dialog is dismissed at once.
        if (versionInfo == null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_update, container, false);
    }

    @Override
    public void onDestroy() {
        // Balances the addListener made when a download starts, so this dialog stops receiving
        // download updates once destroyed.
        DownloadManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setViewValue(R.id.tv_upadte_title, getString(R.string.tip_update_to_x, versionInfo.version_name));
        setViewValue(R.id.tv_update_detail, versionInfo.version_desc);
        findViewAndClick(R.id.iv_close, this);
        updateButton = (Button) findViewAndClick(R.id.btn_update, this);
        // Outside touches and back do not cancel the dialog. Closing goes through the close icon,
        // which is removed below when base_version exceeds 271200.
        setCancelable(false);
        if(versionInfo.base_version > 271200) {
            findView(R.id.iv_close).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDownloadChanged(DownloadInfo downloadInfo) {
        // Only statuses 1, 16 and 8 change anything. Above 271200, status 1 disables the button
        // and shows it greyed as updating, and status 16 enables it again. At lower versions
        // either status just dismisses the dialog. Status 8 re-enables the button and asks the
        // user to retry.
        switch (downloadInfo.status) {
            default:
                break;
            case 1:
                ToastUtils.showResText(R.string.downloading);
                if(versionInfo.base_version > 271200) {
                    updateButton.setEnabled(false);
                    updateButton.setBackgroundResource(R.drawable.white_hcrect_fshape);
                    updateButton.setText(R.string.updating);
                    updateButton.setTextColor(Color.parseColor("#09d69e"));
                } else {
                    dismiss();
                }
                break;
            case 16:
                // Set before the version check so a later click installs instead of downloading
                // again.
                downloaded = true;
                if(versionInfo.base_version > 271200) {
                    updateButton.setEnabled(true);
                    updateButton.setBackgroundResource(R.drawable.red_to_orange_hcrect_selector);
                    updateButton.setTextColor(Color.WHITE);
                    updateButton.setText(R.string.update_now);
                } else {
                    dismiss();
                }
                break;
            case 8:
                updateButton.setEnabled(true);
                updateButton.setBackgroundResource(R.drawable.red_to_orange_hcrect_selector);
                updateButton.setText(R.string.update_now);
                updateButton.setTextColor(Color.WHITE);
                ToastUtils.showResText(R.string.tip_download_fail_retry);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.btn_update:
                if (downloaded) {
                    // The file is looked up in the download directory by the md5 of the download
                    // URL. A missing or empty file makes the click do nothing.
                    String filepath = StoragePaths.getDownloadDir() + StringUtils.md5(versionInfo.app_download) + ".apk";
                    File file = new File(filepath);
                    if (getActivity() != null && file.exists() && file.length() > 0) {
                        CommonUtils.openFile(getActivity(), file);
                    }
                } else {
                    DownloadInfo downloadInfo = new DownloadInfo();
                    downloadInfo.downloadUrl = versionInfo.app_download;
                    downloadInfo.name = getString(R.string.app_name);
                    downloadInfo.gameId = -1024;
                    // Registered before startDownload so status changes from this download reach
                    // onDownloadChanged.
                    DownloadManager.getInstance().addListener(this);
                    DownloadManager.getInstance().startDownload(downloadInfo);
                }
                break;
        }
    }
}
