/*
 * Shows the app version and asks base/about_us for the latest one, caching the answer in
 * versionInfo.
 */
package com.pelnotia.gamebox.ui.common;

import android.os.Bundle;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import okhttp3.Call;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.bean.VersionInfo;
import com.pelnotia.gamebox.ui.dialog.UpdateDialog;

/**
 * <br> ClassName:   AboutUsActivity
 * <br> Description: 关于我们
 */
public class AboutUsActivity extends TitleActivity {
    private VersionInfo versionInfo;

    /**
     * The first call only fetches. Once versionInfo is cached, later calls such as a click open
     * UpdateDialog when its version is above 271200 and otherwise do nothing.
     */
    public void checkVersion() {
        if (versionInfo == null) {
            HttpRequest request = getRequestHelper();
            request.setAppPhpPath("base/about_us");
            request.setRequestId(1017);
            request.execute(this);
        } else if (versionInfo.version > 271200) {
            UpdateDialog.newInstance(versionInfo).showSelf();
        }
    }

    public void onClick(View v) {
        checkVersion();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_about_us);
        titleBar.setTitle(R.string.about_us);

        setViewValue(R.id.tv_version, getString(R.string.version_x, "2.7.0.1200"));
        checkVersion();
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        versionInfo = response.parseData(VersionInfo.class);
        // A null parse leaves versionInfo null, so the next checkVersion sends the request again.
        if (versionInfo == null) return;
        if (versionInfo.version <= 271200)
            setViewValue(R.id.tv_version_check, R.string.tip_latest_version);
    }

    /**
     * Errors are ignored. versionInfo stays null, so the next click retries.
     */
    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callback, Exception e) {}
}
