package com.pelnotia.gamebox.wxapi;

import com.pelnotia.gamebox.base.common.EventMessage;
import com.pelnotia.gamebox.event.CircleEvent;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * 微信支付回调: takes WeChat's intent as WXEntryActivity does, and posts the same CircleEvent as
 * PayManager.payWithAlipay, with the order number that PayManager.payWechat put in extData: what
 * 0 when paid (errCode 0), -2 otherwise.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof PayResp) {
            EventMessage messageEvent = new CircleEvent();
            messageEvent.setObj(((PayResp) resp).extData);
            messageEvent.setWhat(resp.errCode == 0 ? 0 : -2);
            messageEvent.post();
        }
    }
}
