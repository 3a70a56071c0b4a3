package com.ixrenix.apaas.engine.db;

import com.ixrenix.apaas.engine.pagecache.PageCacheTable;
import com.ixrenix.apaas.engine.service.sdb.EngineServiceLifeRecord;
import com.ixrenix.apaas.engine.service.sdb.SubTaskBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig pageCacheTableDaoConfig;
    private final DaoConfig subTaskBeanDaoConfig;
    private final DaoConfig engineServiceLifeRecordDaoConfig;

    private final PageCacheTableDao pageCacheTableDao;
    private final SubTaskBeanDao subTaskBeanDao;
    private final EngineServiceLifeRecordDao engineServiceLifeRecordDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        pageCacheTableDaoConfig = daoConfigMap.get(PageCacheTableDao.class).clone();
        pageCacheTableDaoConfig.initIdentityScope(type);

        subTaskBeanDaoConfig = daoConfigMap.get(SubTaskBeanDao.class).clone();
        subTaskBeanDaoConfig.initIdentityScope(type);

        engineServiceLifeRecordDaoConfig = daoConfigMap.get(EngineServiceLifeRecordDao.class).clone();
        engineServiceLifeRecordDaoConfig.initIdentityScope(type);

        pageCacheTableDao = new PageCacheTableDao(pageCacheTableDaoConfig, this);
        subTaskBeanDao = new SubTaskBeanDao(subTaskBeanDaoConfig, this);
        engineServiceLifeRecordDao = new EngineServiceLifeRecordDao(engineServiceLifeRecordDaoConfig, this);

        registerDao(PageCacheTable.class, pageCacheTableDao);
        registerDao(SubTaskBean.class, subTaskBeanDao);
        registerDao(EngineServiceLifeRecord.class, engineServiceLifeRecordDao);
    }

    public void clear() {
        pageCacheTableDaoConfig.clearIdentityScope();
        subTaskBeanDaoConfig.clearIdentityScope();
        engineServiceLifeRecordDaoConfig.clearIdentityScope();
    }

    public PageCacheTableDao getPageCacheTableDao() {
        return pageCacheTableDao;
    }

    public SubTaskBeanDao getSubTaskBeanDao() {
        return subTaskBeanDao;
    }

    public EngineServiceLifeRecordDao getEngineServiceLifeRecordDao() {
        return engineServiceLifeRecordDao;
    }
}
