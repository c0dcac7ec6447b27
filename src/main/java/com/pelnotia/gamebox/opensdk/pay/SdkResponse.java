/*
 * Pay result rebuilt from a Bundle: the constructor hands the bundle to
 * BaseResponse.readFromBundle, and getType returns 2 for pay.
 */
package com.pelnotia.gamebox.opensdk.pay;

import android.os.Bundle;

import com.pelnotia.gamebox.opensdk.message.BaseResponse;

/**
 * 支付结果：errCode 0 成功，errStr 为订单号
 */
public class SdkResponse extends BaseResponse {

    public SdkResponse(Bundle bundle) {
        readFromBundle(bundle);
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
