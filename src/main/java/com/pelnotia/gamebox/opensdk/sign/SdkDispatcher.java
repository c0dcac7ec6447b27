/*
 * Packs a response into the result Intent of the activity the game started.
 */
package com.pelnotia.gamebox.opensdk.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelnotia.gamebox.opensdk.message.BaseResponse;
import com.pelnotia.gamebox.opensdk.util.SdkIntents;

/**
 * 把登录或支付结果交回调用的游戏：作为 Activity 结果返回给发起请求的一方。
 */
public final class SdkDispatcher {

    public static void send(Activity activity, BaseResponse response, Intent request) {
        // The request's transaction is copied back so the game can match reply to request; a
        // request with no extras yields null.
        response.transaction = SdkIntents.readString(request.getExtras(), "_hmboxapi_basereq_transaction");
        Bundle bundle = new Bundle();
        response.writeToBundle(bundle);
        // This only sets the result; the game receives it when the activity finishes.
        activity.setResult(Activity.RESULT_OK, new Intent().putExtras(bundle));
    }
}
