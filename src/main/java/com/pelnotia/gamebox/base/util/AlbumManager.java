/*
 * Builds and caches an index of the device's images from MediaStore, grouped into albums by bucket
 * id, plus one extra album with id -1 that holds every image. It also keeps a shared list of
 * selected images. getAlbums and getImages fill the cache on demand through loadImages, which runs
 * one query and fills the albums map in insertion order. The single instance is created lazily
 * with double-checked locking. resetInstance drops it, so the next getInstance builds a fresh one
 * with an empty cache.
 */
package com.pelnotia.gamebox.base.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.pelnotia.gamebox.base.AppContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AlbumManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance to another thread.
     */
    private static volatile AlbumManager instance;
    /**
     * Keyed by bucket id. The LinkedHashMap keeps insertion order, so the -1 album comes first and
     * the rest follow in the order their newest image appears in the query.
     */
    private Map<Integer, Album> albums = new LinkedHashMap<>();
    private ContentResolver resolver;
    /**
     * Null until setSelected is called; the manager stores the caller's list reference, so both
     * sides see the same list.
     */
    private List<ImageItem> selected;

    /**
     * Takes the application context's resolver, so AppContext must be initialised before the first
     * getInstance call.
     */
    private AlbumManager() {
        resolver = AppContext.getApplication().getContentResolver();
    }

    public static AlbumManager getInstance() {
        if (instance == null) {
            synchronized (AlbumManager.class) {
                if (instance == null) {
                    instance = new AlbumManager();
                }
            }
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    /**
     * Removes only the first item whose path matches. A null or empty path, or a null selection,
     * removes nothing. Returning right after remove keeps the loop from running past the shrunken
     * size.
     */
    public void removeImage(String path) {
        if (selected == null) {
            return;
        }
        for (int i = 0, s = selected.size(); i < s; ++i) {
            if (!CommonUtils.isEmpty(path) && path.equals(selected.get(i).path)) {
                selected.remove(i);
                return;
            }
        }
    }

    /**
     * Reloads when forced or when the cache is empty; if the query finds no images the map stays
     * empty and every call queries again. The returned list is new, but the Album objects in it
     * are the cached ones.
     */
    public List<Album> getAlbums(boolean reloadAll) {
        if (reloadAll || albums.size() == 0) {
            albums.clear();
            loadImages();
        }
        return new ArrayList<>(albums.values());
    }

    /**
     * Returns the album's own cached images list, not a copy, or a new empty list for an unknown
     * id. For example, getImages(-1) on an empty cache loads everything first and then returns the
     * all-images list.
     */
    public List<ImageItem> getImages(int albumId) {
        List<ImageItem> list = new ArrayList<>();
        if (albums.size() == 0) {
            getAlbums(true);
            if (albums.get(albumId) != null) {
                list = albums.get(albumId).images;
            }
        } else {
            if (albums.get(albumId) != null) {
                list = albums.get(albumId).images;
            }
        }
        return list;
    }

    private void loadImages() {
        String[] props = new String[]{
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT
        };
        // Sorting by newest first means the first row seen for each bucket is its most recent
        // image, which becomes that album's cover.
        String order = MediaStore.Images.Media.DATE_MODIFIED + " desc";
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, props, null, null, order);
        // A null cursor leaves the map empty.
        if (cursor == null) {
            return;
        }
        if (cursor.moveToFirst()) {
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int bucketNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int albumIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
            int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
            int widthColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH);
            int heightColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT);
            // The all-images album is only created when at least one row exists, and it is
            // inserted before any bucket album.
            Album allImagesAlbum = new Album();
            allImagesAlbum.bucketId = -1;
            allImagesAlbum.name = "相册";
            allImagesAlbum.images = new ArrayList<>();
            albums.put(allImagesAlbum.bucketId, allImagesAlbum);
            do {
                String path = cursor.getString(dataColumn);
                String name = cursor.getString(bucketNameColumn);
                int albumId = cursor.getInt(albumIdColumn);
                long size = cursor.getLong(sizeColumn);
                int width = cursor.getInt(widthColumn);
                int height = cursor.getInt(heightColumn);

                // A bucket album is created on its first row, so its coverPath is that bucket's
                // newest image.
                Album bucketAlbum = albums.get(albumId);
                if (bucketAlbum == null) {
                    bucketAlbum = new Album();
                    bucketAlbum.bucketId = albumId;
                    bucketAlbum.coverPath = path;
                    bucketAlbum.images = new ArrayList<>();
                    bucketAlbum.name = name;
                    albums.put(albumId, bucketAlbum);
                }

                ImageItem item = new ImageItem();
                item.path = path;
                item.size = size;
                // When MediaStore reports a zero dimension, reads only the file header with
                // inJustDecodeBounds, so no pixels are allocated. If decoding fails, outWidth and
                // outHeight are -1.
                if (width == 0 || height == 0) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    item.width = options.outWidth;
                    item.height = options.outHeight;
                } else {
                    item.width = width;
                    item.height = height;
                }

                // The same ImageItem instance goes into both lists, so setting its selected flag
                // through one album shows in the other.
                bucketAlbum.images.add(item);
                allImagesAlbum.images.add(item);

            } while (cursor.moveToNext());
            // moveToFirst succeeded, so the list holds at least one item, and item 0 is the newest
            // image overall.
            allImagesAlbum.coverPath = allImagesAlbum.images.get(0).path;
        }
        cursor.close();
    }

    public List<ImageItem> getSelected() {
        return selected;
    }

    public void setSelected(List<ImageItem> selected) {
        this.selected = selected;
    }

    /**
     * Parcelable image entry; the constructor reading a Parcel must read fields in exactly the
     * order writeToParcel writes them.
     */
    public static class ImageItem implements Parcelable {
        public String path;
        public String name;
        public boolean selected;
        public int width;
        public int height;
        public long size;

        public ImageItem() {
        }

        /**
         * Order: path, name, size, width, height, then selected as a byte.
         */
        protected ImageItem(Parcel in) {
            path = in.readString();
            name = in.readString();
            size = in.readLong();
            width = in.readInt();
            height = in.readInt();
            selected = in.readByte() != 0;
        }

        public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
            @Override
            public ImageItem createFromParcel(Parcel in) {
                return new ImageItem(in);
            }

            @Override
            public ImageItem[] newArray(int size) {
                return new ImageItem[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(path);
            dest.writeString(name);
            dest.writeLong(size);
            dest.writeInt(width);
            dest.writeInt(height);
            // Booleans travel as one byte, 1 for true and 0 for false, matching the != 0 test on
            // read.
            dest.writeByte((byte) (selected ? 1 : 0));
        }
    }

    /**
     * Plain holder filled by loadImages; images is the live list that getImages returns.
     */
    public static class Album {
        public String name;
        public String coverPath;
        public int bucketId;
        public List<ImageItem> images;
    }
}
