/*
 * File-system and media helpers for copying, recursive deletion, size totals and readable size
 * text, and extension parsing. They also convert between Files, content Uris and paths, check
 * external storage and save a Bitmap as JPEG. Most methods catch exceptions and report failure
 * through a boolean or an empty string, so callers must check the return value. Streams, channels
 * and cursors are released through CommonUtils.closeQuietly in finally blocks.
 */
package com.pelnotia.gamebox.base.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.pelnotia.gamebox.base.AppContext;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Locale;

@SuppressWarnings("unused")
public class FileUtils {

    public static boolean copyFile(String srcPath, String destPath) {
        // Paths that are equal ignoring case are treated as the same file, and the method reports
        // success without copying.
        if (srcPath.equalsIgnoreCase(destPath)) return true;

        boolean success = false;
        FileChannel srcChannel = null;
        FileChannel dstChannel = null;
        try {
            srcChannel = new FileInputStream(srcPath).getChannel();
            dstChannel = new FileOutputStream(destPath).getChannel();
            // The copy is done channel to channel, from offset 0 through the whole source size.
            srcChannel.transferTo(0, srcChannel.size(), dstChannel);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both channels are closed whether or not the copy failed, and either may still be
            // null if opening threw.
            CommonUtils.closeQuietly(srcChannel, dstChannel);
        }
        return success;
    }

    public static void deleteFile(File f) {
        if (f == null || !f.exists()) return;

        // A plain file is deleted at once, and the delete result is ignored.
        if (f.isFile()) {
            f.delete();
            return;
        }

        if (f.isDirectory()) {
            File[] delFiles = f.listFiles();
            if (delFiles == null || delFiles.length == 0) {
                f.delete();
            } else {
                // The children are removed first, because a directory that still has entries
                // cannot be deleted.
                for (File delFile : delFiles) {
                    deleteFile(delFile);
                }
                f.delete();
            }
        }
    }

    public static void deletePath(String path) {
        File file = new File(path);
        deleteFile(file);
    }


    public static String formatFileSize(long size) {
        double gbSize = 1024.0 * 1024.0 * 1024.0;
        double mbSize = 1024.0 * 1024.0;
        double kbSize = 1024.0;
        double fSize = size * 1.0;
        // The comparisons are strict, so exactly 1 MB (1048576) fails the MB test and prints
        // "1024.0 KB". 1536 bytes gives "1.5 KB", and 3221225472 gives "3.0 GB".
        if (fSize / gbSize > 1.0) {
            return String.format(Locale.getDefault(), "%.1f GB", (fSize / gbSize));
        } else if (fSize / mbSize > 1.0) {
            return String.format(Locale.getDefault(), "%.1f MB", (fSize / mbSize));
        } else {
            return String.format(Locale.getDefault(), "%.1f KB", (fSize / kbSize));
        }
    }

    public static String getCacheDirPath() {
        return AppContext.getApplication().getCacheDir().getAbsolutePath() + "/";
    }

    public static long getDirSize(File dir) {
        if (dir == null) {
            return 0;
        }
        // Null and non-directories, including plain files, report 0.
        if (!dir.isDirectory()) {
            return 0;
        }
        long dirSize = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    dirSize += file.length();
                } else if (file.isDirectory()) {
                    // A subdirectory adds its own reported length and then the recursive total of
                    // its contents.
                    dirSize += file.length();
                    dirSize += getDirSize(file);
                }
            }
        }
        return dirSize;
    }

    public static String getFileExtension(File file) {
        return file == null ? null : getFileExtension(file.getPath());
    }

    public static String getFileExtension(String filePath) {
        String extension = filePath;
        // Null or blank input is returned unchanged, so null stays null.
        if (StringUtils.isBlank(filePath)) return extension;

        int extensionPos = filePath.lastIndexOf('.');
        int lastSep = filePath.lastIndexOf(File.separator);
        // The dot must come after the last separator. So "/a/b.tar.gz" gives "gz", while
        // "/a.b/file" and a name with no dot give "".
        if (extensionPos != -1 && lastSep < extensionPos) {
            extension = filePath.substring(extensionPos + 1);
        } else {
            extension = "";
        }
        return extension;
    }

    public static Uri getFileUri(File file) {
        Uri uri;
        // On API 24 and above, the file is inserted into the MediaStore images table to get a
        // content Uri. If that throws, it falls back to a plain file Uri.
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                uri = AppContext.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            } catch (Exception e) {
                uri = Uri.fromFile(file);
            }
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    public static String getFilePathFromUri(Uri fileUri, Context context) {
        // Create new loader
        String[] props = {MediaStore.Images.Media.DATA};
        android.support.v4.content.CursorLoader cursorLoader = new android.support.v4.content.CursorLoader(context, fileUri, props, null, null, null);

        // Execute loader
        Cursor cursor = null;
        try {
            // loadInBackground runs the query on the calling thread.
            cursor = cursorLoader.loadInBackground();
            if (cursor == null) return "";
            // Every failure path returns "": no cursor, no rows, no data column, or an exception.
            if (!cursor.moveToFirst()) return "";

            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (columnIndex == -1) {
                return "";
            } else {
                return cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CommonUtils.closeQuietly(cursor);
        }

        return "";
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    public static boolean isExternalStorageAvailable() {
        try {
            // Below API 23 the mount state is checked. From 23 on, storage counts as available
            // when the app's external cache directory can be obtained.
            if (Build.VERSION.SDK_INT < 23) {
                return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            } else {
                File sdCard = AppContext.getApplication().getExternalCacheDir();
                return sdCard != null;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static void makeDirs(String path) {
        File f = new File(path);
        // An existing non-directory at the path also triggers mkdirs.
        if (!f.exists() || !f.isDirectory()) {
            //noinspection ResultOfMethodCallIgnored
            f.mkdirs();
        }
    }

    /**
     * 保存bitmap到文件
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        BufferedOutputStream bos = null;
        boolean success = true;
        try {
            File file = new File(path);
            // Parent directories are created first, so the FileOutputStream can open a path in a
            // new folder.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            bos = new BufferedOutputStream(new FileOutputStream(file));
            // The bitmap is always written as JPEG at quality 85. If compress reports failure, the
            // result is false even though the file was opened.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos)) {
                bos.flush();
            } else {
                success = false;
            }
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        } finally {
            CommonUtils.closeQuietly(bos);
        }

        return success;
    }
}
