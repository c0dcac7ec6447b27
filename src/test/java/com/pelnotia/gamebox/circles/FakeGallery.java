package com.pelnotia.gamebox.circles;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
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
    final List<String> paths = new ArrayList<>();

    static FakeGallery install(String... paths) {
        FakeGallery gallery = new FakeGallery();
        for (String path : paths) {
            gallery.paths.add(path);
        }
        ShadowContentResolver.registerProviderInternal("media", gallery);
        return gallery;
    }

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
            if (uri.getPathSegments().size() > 3 && ContentUris.parseId(uri) != i) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                String column = projection[c];
                row[c] = MediaStore.Images.Media.DATA.equals(column) ? paths.get(i)
                        : MediaStore.Images.Media.BUCKET_DISPLAY_NAME.equals(column) ? "Camera"
                        : MediaStore.Images.Media.BUCKET_ID.equals(column) ? 1
                        : MediaStore.Images.Media.SIZE.equals(column) ? 100 : 8;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        paths.add(file(paths.size()).getPath());
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size() - 1);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        File file = new File(paths.get((int) ContentUris.parseId(uri)));
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 1;
    }
}
