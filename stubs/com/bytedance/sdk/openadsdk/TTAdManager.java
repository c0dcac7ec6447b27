// Stand-in for Pangle TTAdManager: creates the loader whose every load reports no ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    public void requestPermissionIfNecessary(Context context) {
        // No ad service here, so no permission is needed.
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
