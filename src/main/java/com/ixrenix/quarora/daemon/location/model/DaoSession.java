package com.ixrenix.quarora.daemon.location.model;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig appStateMonitorDaoConfig;
    private final AppStateMonitorDao appStateMonitorDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);
        appStateMonitorDaoConfig = daoConfigMap.get(AppStateMonitorDao.class).clone();
        appStateMonitorDaoConfig.initIdentityScope(type);
        appStateMonitorDao = new AppStateMonitorDao(appStateMonitorDaoConfig, this);
        registerDao(AppStateMonitor.class, appStateMonitorDao);
    }

    public void clear() {
        appStateMonitorDaoConfig.clearIdentityScope();
    }

    public AppStateMonitorDao getAppStateMonitorDao() {
        return appStateMonitorDao;
    }
}
