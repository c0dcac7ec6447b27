/*
 * Maps DownloadInfo objects to rows of the DOWNLOAD_INFO table for greenDAO. Properties lists the
 * sixteen columns in a fixed order that createTable, both bindValues methods and readEntity all
 * follow, and the download URL doubles as the primary key, so readKey, getKey and
 * updateKeyAfterInsert all return it. Writes go through bindValues, which copies public entity
 * fields onto a prepared statement, and reads go through readEntity, which fills an entity from
 * cursor columns starting at an offset. Any change to a column must be made in all four places at
 * once.
 */
package com.pelnotia.gamebox.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelnotia.gamebox.bean.DownloadInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DOWNLOAD_INFO".
 */
public class DownloadInfoDao extends AbstractDao<DownloadInfo, String> {

    /**
     * Used as the table name in the base class's generated statements.
     */
    public static final String TABLENAME = "DOWNLOAD_INFO";

    /**
     * Properties of entity DownloadInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first number is the column's position: it matches the cursor offset in readEntity
         * and is one less than the bind index in bindValues.
         */
        public final static Property GameId = new Property(0, int.class, "gameId", false, "GAME_ID");
        public final static Property TotalSize = new Property(1, long.class, "totalSize", false, "TOTAL_SIZE");
        public final static Property HasRead = new Property(2, long.class, "hasRead", false, "HAS_READ");
        public final static Property Progress = new Property(3, int.class, "progress", false, "PROGRESS");
        public final static Property Status = new Property(4, int.class, "status", false, "STATUS");
        /**
         * The true flag marks the key column; it is the only property with it.
         */
        public final static Property DownloadUrl = new Property(5, String.class, "downloadUrl", true, "DOWNLOAD_URL");
        public final static Property PackageName = new Property(6, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property FilePath = new Property(7, String.class, "filePath", false, "FILE_PATH");
        public final static Property ImgUrl = new Property(8, String.class, "imgUrl", false, "IMG_URL");
        public final static Property Name = new Property(9, String.class, "name", false, "NAME");
        public final static Property Desc = new Property(10, String.class, "desc", false, "DESC");
        public final static Property Size = new Property(11, String.class, "size", false, "SIZE");
        public final static Property Score = new Property(12, float.class, "score", false, "SCORE");
        public final static Property DownloadNum = new Property(13, String.class, "downloadNum", false, "DOWNLOAD_NUM");
        public final static Property VersionName = new Property(14, String.class, "versionName", false, "VERSION_NAME");
        public final static Property StartTime = new Property(15, long.class, "startTime", false, "START_TIME");
    }


    public DownloadInfoDao(DaoConfig config) {
        super(config);
    }

    public DownloadInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The primary key is the TEXT column DOWNLOAD_URL, not a rowid, so inserting a second row
        // with the same URL breaks the key's uniqueness.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_INFO\" (" + //
                "\"GAME_ID\" INTEGER NOT NULL ," + // 0: gameId
                "\"TOTAL_SIZE\" INTEGER NOT NULL ," + // 1: totalSize
                "\"HAS_READ\" INTEGER NOT NULL ," + // 2: hasRead
                "\"PROGRESS\" INTEGER NOT NULL ," + // 3: progress
                "\"STATUS\" INTEGER NOT NULL ," + // 4: status
                "\"DOWNLOAD_URL\" TEXT PRIMARY KEY NOT NULL ," + // 5: downloadUrl
                "\"PACKAGE_NAME\" TEXT," + // 6: packageName
                "\"FILE_PATH\" TEXT," + // 7: filePath
                "\"IMG_URL\" TEXT," + // 8: imgUrl
                "\"NAME\" TEXT," + // 9: name
                "\"DESC\" TEXT," + // 10: desc
                "\"SIZE\" TEXT," + // 11: size
                "\"SCORE\" REAL NOT NULL ," + // 12: score
                "\"DOWNLOAD_NUM\" TEXT," + // 13: downloadNum
                "\"VERSION_NAME\" TEXT," + // 14: versionName
                "\"START_TIME\" INTEGER NOT NULL );"); // 15: startTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Built as a string and run directly, with the same quoted table name as createTable.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadInfo entity) {
        // Clearing first means a skipped null field below stays unbound and is written as NULL
        // instead of keeping a value from the previous entity.
        stmt.clearBindings();

        // Statement indexes start at 1, so column n of Properties takes index n + 1; int fields
        // such as gameId widen to long here.
        stmt.bindLong(1, entity.gameId);
        stmt.bindLong(2, entity.totalSize);
        stmt.bindLong(3, entity.hasRead);
        stmt.bindLong(4, entity.progress);
        stmt.bindLong(5, entity.status);
 
        // A null URL is left unbound, which writes NULL into the NOT NULL key column and makes the
        // write fail.
        String downloadUrl = entity.downloadUrl;
        if (downloadUrl != null) {
            stmt.bindString(6, downloadUrl);
        }
 
        String packageName = entity.packageName;
        if (packageName != null) {
            stmt.bindString(7, packageName);
        }
 
        String filePath = entity.filePath;
        if (filePath != null) {
            stmt.bindString(8, filePath);
        }
 
        String imgUrl = entity.imgUrl;
        if (imgUrl != null) {
            stmt.bindString(9, imgUrl);
        }
 
        String name = entity.name;
        if (name != null) {
            stmt.bindString(10, name);
        }
 
        String desc = entity.desc;
        if (desc != null) {
            stmt.bindString(11, desc);
        }
 
        String size = entity.size;
        if (size != null) {
            stmt.bindString(12, size);
        }
        // The float score is widened to double for binding and read back with getFloat.
        stmt.bindDouble(13, entity.score);
 
        String downloadNum = entity.downloadNum;
        if (downloadNum != null) {
            stmt.bindString(14, downloadNum);
        }
 
        String versionName = entity.versionName;
        if (versionName != null) {
            stmt.bindString(15, versionName);
        }
        // startTime binds at index 16, the last column, matching property 15.
        stmt.bindLong(16, entity.startTime);
    }

    /**
     * Same bindings as the DatabaseStatement version, for code that passes a raw SQLiteStatement,
     * so both must be changed together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadInfo entity) {
        stmt.clearBindings();

        stmt.bindLong(1, entity.gameId);
        stmt.bindLong(2, entity.totalSize);
        stmt.bindLong(3, entity.hasRead);
        stmt.bindLong(4, entity.progress);
        stmt.bindLong(5, entity.status);
 
        String downloadUrl = entity.downloadUrl;
        if (downloadUrl != null) {
            stmt.bindString(6, downloadUrl);
        }
 
        String packageName = entity.packageName;
        if (packageName != null) {
            stmt.bindString(7, packageName);
        }
 
        String filePath = entity.filePath;
        if (filePath != null) {
            stmt.bindString(8, filePath);
        }
 
        String imgUrl = entity.imgUrl;
        if (imgUrl != null) {
            stmt.bindString(9, imgUrl);
        }
 
        String name = entity.name;
        if (name != null) {
            stmt.bindString(10, name);
        }
 
        String desc = entity.desc;
        if (desc != null) {
            stmt.bindString(11, desc);
        }
 
        String size = entity.size;
        if (size != null) {
            stmt.bindString(12, size);
        }
        stmt.bindDouble(13, entity.score);
 
        String downloadNum = entity.downloadNum;
        if (downloadNum != null) {
            stmt.bindString(14, downloadNum);
        }
 
        String versionName = entity.versionName;
        if (versionName != null) {
            stmt.bindString(15, versionName);
        }
        stmt.bindLong(16, entity.startTime);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key sits at column offset + 5, e.g. offset 0 reads column 5, DOWNLOAD_URL, and a
        // NULL there yields null.
        return cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
    }    

    @Override
    public DownloadInfo readEntity(Cursor cursor, int offset) {
        // Builds an empty entity and delegates, so the column mapping lives in one method.
        DownloadInfo entity = new DownloadInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DownloadInfo entity, int offset) {
        // The offset lets this read an entity whose columns start partway through a wider cursor
        // row; with offset 3, gameId comes from column 3 and startTime from column 18.
        entity.gameId = cursor.getInt(offset + 0);
        entity.totalSize = cursor.getLong(offset + 1);
        entity.hasRead = cursor.getLong(offset + 2);
        entity.progress = cursor.getInt(offset + 3);
        entity.status = cursor.getInt(offset + 4);
        // Each text column is checked with isNull so a stored NULL becomes a null field rather
        // than a value from getString.
        entity.downloadUrl = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.packageName = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.filePath = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.imgUrl = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
        entity.name = cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9);
        entity.desc = cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
        entity.size = cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11);
        // Numeric columns are read without a null check, since createTable declares each of them
        // NOT NULL.
        entity.score = cursor.getFloat(offset + 12);
        entity.downloadNum = cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13);
        entity.versionName = cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14);
        entity.startTime = cursor.getLong(offset + 15);
     }
    
    @Override
    protected final String updateKeyAfterInsert(DownloadInfo entity, long rowId) {
        // The rowId is ignored because the key is the URL already set on the entity, not a number
        // the database assigns.
        return entity.downloadUrl;
    }
    
    @Override
    public String getKey(DownloadInfo entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.downloadUrl;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadInfo entity) {
        // Unlike getKey, this reads the field without a null check, so a null entity throws
        // NullPointerException.
        return entity.downloadUrl != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class write the key back through updateKeyAfterInsert and
        // attach entities after insert.
        return true;
    }
    

}
