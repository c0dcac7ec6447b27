/*
 * Permission checks that skip permissions the running platform predates, an all-granted test for
 * request results, and a dialog that sends the user to this app's system settings page.
 */
package com.pelnotia.gamebox.base.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.ActivityStack;
import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.ui.dialog.TipDialog;

public final class PermissionUtils {

    /**
     * Maps permissions to the lowest SDK level they apply to. Permissions not listed are treated
     * as supported on every level.
     */
    private static final android.support.v4.util.SimpleArrayMap<String, Integer> permissionMinSdk = new android.support.v4.util.SimpleArrayMap<>(6);

    static {
        /** 以下权限需要特殊处理 */
        permissionMinSdk.put("com.android.voicemail.permission.ADD_VOICEMAIL", 14);
        permissionMinSdk.put(Manifest.permission.BODY_SENSORS, 20);
        permissionMinSdk.put(Manifest.permission.READ_CALL_LOG, 16);
        permissionMinSdk.put(Manifest.permission.READ_EXTERNAL_STORAGE, 16);
        permissionMinSdk.put(Manifest.permission.USE_SIP, 9);
        permissionMinSdk.put(Manifest.permission.WRITE_CALL_LOG, 16);
    }

    /**
     * Any RuntimeException from the check counts as not granted.
     */
    private static boolean hasPermission(Context context, String permission) {
        boolean result = false;
        try {
            result = android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        } catch (RuntimeException ignored) {
        }
        return result;
    }

    /**
     * Returns true when every supported permission is granted, including for an empty list. For
     * example, READ_EXTERNAL_STORAGE is skipped on API 15.
     */
    public static boolean checkPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (isSupported(permission)) {
                if (!hasPermission(context, permission)) return false;
            }
        }
        return true;
    }

    private static boolean isSupported(String permission) {
        Integer n = permissionMinSdk.get(permission);
        return n == null || Build.VERSION.SDK_INT >= n;
    }

    /**
     * The right button opens this package's app details settings, started from the top activity in
     * ActivityStack. No listener is set here for the left button.
     */
    public static void showSettingsDialog(String message) {
        TipDialog.Builder builder = TipDialog.newBuilder();
        builder.setContent(message);
        builder.setLeftRes(R.string.cancel);
        builder.setRightRes(R.string.go_setting);
        builder.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", AppContext.getApplication().getPackageName(), null);
                intent.setData(uri);
                ActivityStack.getInstance().getTopActivity().startActivity(intent);
            }
        });
        builder.show();
    }

    public static boolean allGranted(int... grantResults) {
        // An empty result array, as delivered when a permission request is interrupted, counts as
        // not granted.
        if (grantResults.length == 0) return false;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
