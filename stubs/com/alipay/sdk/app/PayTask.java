// Stand-in for Alipay PayTask: no Alipay here, so every payment ends unpaid, as a user-cancelled one does (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
        // Nothing to show over the activity: there is no Alipay cashier here.
    }

    /**
     * Returns Alipay's result string: resultStatus={...};memo={...};result={...}.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
