/*
 * Login result that adds serverUrl to the fields BaseResponse writes; getType returns 1 for login,
 * and isValid accepts every instance.
 */
package com.pelnotia.gamebox.opensdk.login;

import android.os.Bundle;

import com.pelnotia.gamebox.opensdk.message.BaseResponse;

/**
 * 登录结果：openId 为用户 token，serverUrl 为游戏校验 token 的服务地址
 */
public class SdkRequest extends BaseResponse {
    public String serverUrl;

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void writeToBundle(Bundle bundle) {
        // The base fields are written first, then the server URL under its own key.
        super.writeToBundle(bundle);
        bundle.putString("_hmboxapi_login_server_url", serverUrl);
    }
}
