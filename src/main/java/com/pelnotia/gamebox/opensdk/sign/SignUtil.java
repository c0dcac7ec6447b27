/*
 * Builds the request checksum: appId (skipped when null), SDK version, package name and a fixed
 * suffix are joined, encoded with SignEncoder and returned as the bytes of that string.
 */
package com.pelnotia.gamebox.opensdk.sign;

import com.pelnotia.gamebox.opensdk.util.SignEncoder;

public final class SignUtil {

    public static byte[] buildSign(String appId, int sdkVersion, String packageName) {
        StringBuffer sb = new StringBuffer();
        if (appId != null) {
            sb.append(appId);
        }

        sb.append(sdkVersion);
        // A null package name would append the text "null"; EntryActivity rejects that case before
        // calling.
        sb.append(packageName);
        sb.append("<CHECKSUM_SALT>");
        String result = SignEncoder.encode(sb.toString().getBytes());
        return result.getBytes();
    }
}
