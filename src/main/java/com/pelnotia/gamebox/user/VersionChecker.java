/*
 * Fetches the "about us" data once per process lifetime. The first request is triggered by network
 * reconnects, since the singleton registers itself with NetworkStateReceiver. A successful parse
 * stores the QR image, shows an UpdateDialog for versions above 271200, marks the check done,
 * drops the request and unregisters. releaseInstance cancels pending work and unregisters so a
 * later getInstance starts fresh.
 */
package com.pelnotia.gamebox.user;

import com.pelnotia.gamebox.account.AppCache;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.bean.VersionInfo;
import com.pelnotia.gamebox.service.NetworkStateReceiver;
import com.pelnotia.gamebox.ui.dialog.UpdateDialog;

import okhttp3.Call;

public class VersionChecker implements HttpRequest.Callback, NetworkStateReceiver.NetworkStateListener {
    private static volatile VersionChecker instance;
    private HttpRequest request;
    private boolean checked;

    private VersionChecker() {
        // One HttpRequest is reused for every attempt until the first success.
        request = new HttpRequest();
        NetworkStateReceiver.registerListener(this);
    }

    public static VersionChecker getInstance() {
        if (instance == null) {
            synchronized (VersionChecker.class) {
                if (instance == null) {
                    instance = new VersionChecker();
                }
            }
        }
        return instance;
    }

    public void requestAboutUs() {
        // This guard also keeps the nulled request from being used after a success.
        if (checked) return;

        HttpRequest request = this.request;
        request.setAppPhpPath("base/about_us");
        request.setRequestId(1017);
        request.addParam("width", ViewUtils.getScreenWidth());
        request.addParam("height", ViewUtils.getScreenHeight());
        request.execute(this);
    }

    @Override
    public void onRequestError(int reqId, ApiResponse response, Call originData, Exception ex) {
    }

    @Override
    public void onRequestSuccess(int reqId, ApiResponse response, Call originData) {
        VersionInfo version = response.parseData(VersionInfo.class);
        // If parsing fails, the check is not marked done and later reconnects retry it.
        if (version == null) return;

        AppCache.getAppCache().setWxqrImg(version.weixin_qrcode);
        // For example, a server version of 271201 shows the dialog, while 271200 does not.
        if (version.version > 271200) {
            UpdateDialog.newInstance(version).showSelf();
        }
        checked = true;
        request = null;
        NetworkStateReceiver.unregisterListener(this);
    }

    @Override
    public void onNetworkChanged(boolean connected) {
        if (connected) {
            // Once the check is done this call returns at once, even before unregistration takes
            // effect.
            requestAboutUs();
        }
    }

    public static void releaseInstance() {
        if (instance == null) return;

        if (instance.request != null) {
            // Cancels in-flight calls on the reused request. After a success the request is
            // already null, so this is skipped.
            instance.request.cancelAll();
        }
        NetworkStateReceiver.unregisterListener(instance);
        instance = null;
    }

}
