/*
 * Gives one session its own DownloadInfoDao: the constructor copies the download table config from
 * the master's map, sets the requested identity scope on that copy, and registers the DAO for
 * DownloadInfo so that generic session calls on that entity reach it. clear empties the scope's
 * cached entities.
 */
package com.pelnotia.gamebox.db;

import com.pelnotia.gamebox.bean.DownloadInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Session holding the DAOs of this schema.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig downloadInfoDaoConfig;
    private final DownloadInfoDao downloadInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from the config held by the master and
        // shared across its sessions.
        downloadInfoDaoConfig = daoConfigMap.get(DownloadInfoDao.class).clone();
        downloadInfoDaoConfig.initIdentityScope(type);

        downloadInfoDao = new DownloadInfoDao(downloadInfoDaoConfig, this);

        registerDao(DownloadInfo.class, downloadInfoDao);
    }
    
    public void clear() {
        downloadInfoDaoConfig.clearIdentityScope();
    }

    public DownloadInfoDao getDownloadInfoDao() {
        return downloadInfoDao;
    }

}
