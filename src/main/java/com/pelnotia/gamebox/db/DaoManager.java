/*
 * Lazily creates one shared holder whose first ins() call opens the "gamebox-db" file through the
 * development open helper and builds one DaoSession on it, which every later call returns.
 */
package com.pelnotia.gamebox.db;

import android.content.Context;

import com.pelnotia.gamebox.base.AppContext;

import org.greenrobot.greendao.database.Database;

@SuppressWarnings("unused")
public class DaoManager {
    public static final int SCHEMA_VERSION = 2;
    private static final boolean ENCRYPTED = false;

    private DaoSession mDaoSession;
    private Database db;

    private static volatile DaoManager instance;

    public static DaoManager ins() {
        if (instance == null) {
            synchronized (DaoManager.class) {
                // The second null check under the lock lets only one of two racing threads build
                // the holder, and the volatile field makes the finished object visible to the
                // other.
                if (instance == null) {
                    instance = new DaoManager(AppContext.getApplication());
                }
            }
        }
        return instance;
    }

    private DaoManager(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "gamebox-db");
        db = helper.getWritableDb();
        mDaoSession = new DaoMaster(db).newSession();
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    public Database getDb() {
        return db;
    }
}
