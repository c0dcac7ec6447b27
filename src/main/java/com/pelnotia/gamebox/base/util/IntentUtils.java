/*
 * Builds intents that open a file in another app and launch an installed app by package name, both
 * using the application context from AppContext.
 */
package com.pelnotia.gamebox.base.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.pelnotia.gamebox.base.AppContext;

import java.io.File;

public final class IntentUtils {

    /**
     * 获取打开文件的Intent
     */
    public static Intent getOpenFileIntent(File file) {
        if (file == null) {
            return null;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type;
        // Below API 23 the MIME type is always the Android package-archive type, whatever the
        // extension. From API 23 it is looked up by extension and may be null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            type = "application/vnd.android.package-archive";
        } else {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getFileExtension(file));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(AppContext.getApplication(), "com.aidou.gamebox.file.provider", file);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, type);
        } else {
            intent.setDataAndType(Uri.fromFile(file), type);
        }
        // NEW_TASK lets the intent be started from a non-activity context.
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * 获取打开应用的Intent
     */
    public static Intent getLaunchIntent(String packageName) {
        // Returns null when the package is not installed or has no launcher activity.
        PackageManager manager = AppContext.getApplication().getPackageManager();
        return manager.getLaunchIntentForPackage(packageName);
    }
}
