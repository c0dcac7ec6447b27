/*
 * Builds the app's storage paths under one "GameBox/" base directory. The base is on external
 * storage when it is available and in the cache directory otherwise. Each getter creates its
 * directory before returning the path.
 */
package com.pelnotia.gamebox.user;

import com.pelnotia.gamebox.base.util.FileUtils;

import java.io.File;

public class StoragePaths {

    private static String basePath;

    public static void initDirs() {
        // Deletes the whole base tree, including downloaded files and the image cache.
        FileUtils.deletePath(getBasePath());
    }

    public static String getBasePath() {
        // The storage location is chosen once per process. A later change in external storage
        // availability does not move the base.
        if (basePath == null) {
            if (FileUtils.isExternalStorageAvailable()) {
                basePath = FileUtils.getExternalStoragePath() + "GameBox/";
            } else {
                basePath = FileUtils.getCacheDirPath() + "GameBox/";
            }
        }
        // makeDirs runs on every call, even with a cached path, so the base is recreated after
        // initDirs deletes it.
        FileUtils.makeDirs(basePath);
        return basePath;
    }

    //缓存总大小
    public static String getCacheSize() {
        File dir = new File(getBasePath());
        // The size covers every file under the base, downloads included, and is then formatted for
        // display.
        long size = FileUtils.getDirSize(dir);
        return FileUtils.formatFileSize(size);
    }

    public static String getDownloadDir() {
        String path = getBasePath() + "downlaod/";
        FileUtils.makeDirs(path);
        return path;
    }

    public static String getImageCacheDir() {
        String path = getBasePath() + ".image_cache/";
        FileUtils.makeDirs(path);
        return path;
    }
}
