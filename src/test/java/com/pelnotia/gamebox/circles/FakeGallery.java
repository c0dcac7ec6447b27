/*
 * Plays the device picture gallery as a content provider under the media authority, so app code
 * that queries or saves pictures works without a real media store. install fills the path list and
 * registers the provider with the shadow content resolver. query returns one row per stored path,
 * or, for a single-item URI, only the row whose index equals the URI's id. insert appends a new
 * path and makes writes to the returned URI go to a cache file. The path list is the only state,
 * and a path's index in it is its id.
 */
package com.pelnotia.gamebox.circles;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's picture gallery (MediaStore "media"), played in memory for the tests: it lists the
 * pictures it holds and takes new ones (a saved picture gets a file in the cache dir).
 */
class FakeGallery extends ContentProvider {
    /**
     * A path's index in this list is the picture id used in the URIs.
     */
    final List<String> paths = new ArrayList<>();

    static FakeGallery install(String... paths) {
        FakeGallery gallery = new FakeGallery();
        for (String path : paths) {
            gallery.paths.add(path);
        }
        android.content.pm.ProviderInfo info = new android.content.pm.ProviderInfo();
        info.authority = "media";
        gallery.attachInfo(RuntimeEnvironment.getApplication(), info);
        // Registering under "media" sends every resolver call on that authority to this instance.
        ShadowContentResolver.registerProviderInternal("media", gallery);
        return gallery;
    }

    /**
     * Files are named by id; for example, id 2 becomes gallery_2.jpg in the cache dir.
     */
    private File file(long id) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery_" + id + ".jpg");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < paths.size(); i++) {
            // More than three path segments means a single-item URI such as the images URI plus an
            // id, and then only the row with that id is returned.
            if (uri.getPathSegments().size() > 3 && ContentUris.parseId(uri) != i) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                String column = projection[c];
                // Data gives the path, bucket name "Camera", bucket id 1, size 100, and every
                // other column 8.
                row[c] = MediaStore.Images.Media.DATA.equals(column) ? paths.get(i)
                        : MediaStore.Images.Media.BUCKET_DISPLAY_NAME.equals(column) ? "Camera"
                        : MediaStore.Images.Media.BUCKET_ID.equals(column) ? 1
                        : MediaStore.Images.Media.SIZE.equals(column) ? 100 : 8;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    /** A new picture: its bytes are written to a file of its own. A known file keeps its entry. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String data = values == null ? null : values.getAsString(MediaStore.Images.Media.DATA);
        // Inserting a path that is already listed returns its existing id and adds nothing.
        if (data != null && paths.contains(data)) {
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.indexOf(data));
        }
        // The new id is the current size; with two pictures stored, the new one gets id 2.
        File file = file(paths.size());
        paths.add(file.getPath());
        Uri item = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size() - 1);
        // Opening an output stream on the returned URI writes into the new cache file.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerOutputStreamSupplier(item, () -> {
                    try {
                        return new java.io.FileOutputStream(file);
                    } catch (java.io.IOException e) {
                        // The checked exception is wrapped because the supplier cannot throw it.
                        throw new java.io.UncheckedIOException(e);
                    }
                });
        return item;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Delete removes nothing and reports zero rows; update below reports one row without
        // changing anything.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 1;
    }
}
