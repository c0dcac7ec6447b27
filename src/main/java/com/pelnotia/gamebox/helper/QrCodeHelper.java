/*
 * Launches a ZXing scan with the app's own capture screen and turns the scanned text into an
 * in-app action. A scan starts from an Activity or a support Fragment, and the host must forward
 * its onActivityResult to handleActivityResult. That method pulls out the scanned contents and
 * passes them to handleScanResult. handleScanResult rejects anything outside the app's HTTPS QR
 * host with a dialog, then uses the "type" query parameter to join a circle (0) or start a red
 * packet (1). Any other accepted URL opens in a web view.
 */
package com.pelnotia.gamebox.helper;

import android.app.Activity;
import android.content.Intent;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.util.JsonUtils;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.account.AppCache;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.third.QrCodeCaptureActivity;
import com.pelnotia.gamebox.ui.circle.JoinCircleActivity;
import com.pelnotia.gamebox.ui.common.WebViewActivity;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.ui.redpacket.SendRedPacketActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static com.pelnotia.gamebox.base.util.CommonUtils.isNotEmpty;

/**
 * 扫描二维码
 */

public class QrCodeHelper {

    /**
     * 启动扫描功能
     *
     */
    public static void startScanFromActivity(Activity activity) {
        // IntentIntegrator builds the ZXing scan request; setCaptureActivity replaces its default
        // scanner screen with QrCodeCaptureActivity, and the empty prompt leaves no hint text on
        // screen.
        IntentIntegrator zxing = new IntentIntegrator(activity);
        zxing.setCaptureActivity(QrCodeCaptureActivity.class);
        zxing.setPrompt("");
        zxing.initiateScan();
    }

    /**
     * Same setup as the activity variant, but the result is delivered to the fragment's
     * onActivityResult, which must pass it on to handleActivityResult.
     */
    public static void startScanFromFragment(android.support.v4.app.Fragment fragment) {
        IntentIntegrator zxing = IntentIntegrator.forSupportFragment(fragment);
        zxing.setCaptureActivity(QrCodeCaptureActivity.class);
        zxing.setPrompt("");
        zxing.initiateScan();
    }

    /**
     * 处理扫描结果
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult gives null when the request code is not ZXing's, so unrelated
        // results return false; a cancelled scan has null contents and also returns false.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && result.getContents() != null) {
            return handleScanResult(result.getContents());
        }
        return false;
    }

    /**
     * 处理扫描结果
     */
    public static boolean handleScanResult(String result) {
        // isAppSiteUrl accepts only the https scheme with the app's QR host, so plain text and
        // other sites stop here.
        if (!UrlHelper.isAppSiteUrl(result)) {
            // 无效二维码
            TipDialog.Builder tipBuilder = TipDialog.newBuilder();
            tipBuilder.setContentRes(R.string.tip_screen_qrcode_err);
            tipBuilder.show();
            return false;
        }

        Map<String, String> params = UrlHelper.parseQueryParams(result);
        // A missing or non-numeric type becomes -1 and skips the switch, which sends the URL to
        // the web view at the end.
        int type = StringUtils.parseIntOrDefault(params.get("type"), -1);
        if (type != -1) {
            switch (type) {
                case 0: // 加入圈子
                    int circleId = StringUtils.parseIntOrDefault(params.get("circle_id"), -1);
                    // A missing or non-positive circle_id opens nothing, yet the method still
                    // returns true.
                    if (circleId > 0) JoinCircleActivity.start(circleId);
                    break;

                case 1: // 发送红包
                    try {
                        // A true result from requireLogin is treated as not logged in: the unlogin
                        // tip is shown and nothing else happens.
                        if (UserManager.requireLogin()) {
                            ToastUtils.showResText(R.string.tip_unlogin);
                            return false;
                        }
                        String paramsKey = "gameboxlink://";
                        // The params value is decoded with the same key that
                        // UrlHelper.buildRedPacketUrl uses, with the opposite flag. Text that is
                        // not valid JSON throws JSONException, which is caught below, and the
                        // method still returns true.
                        String p = StringUtils.rc4Crypt(params.get("params"), paramsKey, false, 0);
                        JSONObject json = new JSONObject(p);
                        int redpacketAmount = JsonUtils.getInt(json, "amount");
                        String userNumber = JsonUtils.getStringOrDefault(json, "user_number", null);
                        // An empty or missing user_number does nothing. The user's own number
                        // gives a toast and false. An unverified phone gives a toast but still
                        // falls through to return true.
                        if (isNotEmpty(userNumber)) {
                            if (userNumber.equals(UserManager.getUser().user_number)) {
                                ToastUtils.showResText(R.string.tip_cannot_send_redpacket_to_self);
                                return false;
                            } else if (!AppCache.getAppCache().isVerified()) {
                                ToastUtils.showResText(R.string.tip_is_not_authentic_phone_for_redpacket);
                            } else {
                                SendRedPacketActivity.launchFromQrcode(userNumber, redpacketAmount);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }

            // True means the code was recognised as an app action, even when the branch only
            // toasted or did nothing.
            return true;
        }

        // An app-host URL without a usable type opens in a web view with a null title and reports
        // false.
        WebViewActivity.openUrlWithTitle(null, result);
        return false;
    }
}
