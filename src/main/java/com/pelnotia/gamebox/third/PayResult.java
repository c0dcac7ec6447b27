/*
 * Splits the raw text on ';' and keeps the part of the resultStatus item between its prefix and
 * last '}'. parse must run before getResultStatus, which otherwise returns null, as it also does
 * when no item matches.
 */
package com.pelnotia.gamebox.third;

import android.text.TextUtils;

/**
 * 支付宝支付结果：resultStatus={...};memo={...};result={...}
 */
public class PayResult {
    private String rawResult;
    private String resultStatus;

    public PayResult(String rawResult) {
        this.rawResult = rawResult;
    }

    public void parse() {
        if (TextUtils.isEmpty(rawResult)) return;

        String prefix = "resultStatus={";
        for (String item : rawResult.split(";")) {
            if (item.startsWith(prefix)) {
                resultStatus = item.substring(prefix.length(), item.lastIndexOf("}"));
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
