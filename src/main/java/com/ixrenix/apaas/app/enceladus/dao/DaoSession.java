/*
 * Holds one DAO per entity for a single greenDAO session, built from the configs that DaoMaster
 * registered. Each config is cloned before its identity scope is set, so sessions share table
 * metadata but keep separate entity caches. The DAOs are then registered under their entity
 * classes so that the session's generic insert, load and delete calls reach the right DAO.
 */
package com.ixrenix.apaas.app.enceladus.dao;

import com.ixrenix.apaas.app.enceladus.service.location.record.LbsUploadData;
import com.ixrenix.apaas.app.enceladus.service.location.record.LocationConfigBean;
import com.ixrenix.apaas.app.enceladus.service.location.record.LocationRecordBean;
import com.ixrenix.apaas.app.enceladus.service.location.record.PersistentLocPoint;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig lbsUploadDataDaoConfig;
    private final DaoConfig locationConfigBeanDaoConfig;
    private final DaoConfig locationRecordBeanDaoConfig;
    private final DaoConfig persistentLocPointDaoConfig;

    private final LbsUploadDataDao lbsUploadDataDao;
    private final LocationConfigBeanDao locationConfigBeanDao;
    private final LocationRecordBeanDao locationRecordBeanDao;
    private final PersistentLocPointDao persistentLocPointDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // get returns null for any DAO class DaoMaster did not register, and clone would then
        // throw. The four registrations there must therefore match these lookups.
        lbsUploadDataDaoConfig = daoConfigMap.get(LbsUploadDataDao.class).clone();
        // With IdentityScopeType.None no cache is kept; with Session, entities are cached by key
        // for this session only.
        lbsUploadDataDaoConfig.initIdentityScope(type);

        locationConfigBeanDaoConfig = daoConfigMap.get(LocationConfigBeanDao.class).clone();
        locationConfigBeanDaoConfig.initIdentityScope(type);

        locationRecordBeanDaoConfig = daoConfigMap.get(LocationRecordBeanDao.class).clone();
        locationRecordBeanDaoConfig.initIdentityScope(type);

        persistentLocPointDaoConfig = daoConfigMap.get(PersistentLocPointDao.class).clone();
        persistentLocPointDaoConfig.initIdentityScope(type);

        lbsUploadDataDao = new LbsUploadDataDao(lbsUploadDataDaoConfig, this);
        locationConfigBeanDao = new LocationConfigBeanDao(locationConfigBeanDaoConfig, this);
        locationRecordBeanDao = new LocationRecordBeanDao(locationRecordBeanDaoConfig, this);
        persistentLocPointDao = new PersistentLocPointDao(persistentLocPointDaoConfig, this);

        // This maps entity classes to DAOs for AbstractDaoSession's generic methods; an entity
        // class missing here cannot be used through those methods.
        registerDao(LbsUploadData.class, lbsUploadDataDao);
        registerDao(LocationConfigBean.class, locationConfigBeanDao);
        registerDao(LocationRecordBean.class, locationRecordBeanDao);
        registerDao(PersistentLocPoint.class, persistentLocPointDao);
    }
    
    public void clear() {
        // Empties each cache so that later queries read rows from the database again instead of
        // returning objects loaded earlier; the DAOs themselves stay usable.
        lbsUploadDataDaoConfig.clearIdentityScope();
        locationConfigBeanDaoConfig.clearIdentityScope();
        locationRecordBeanDaoConfig.clearIdentityScope();
        persistentLocPointDaoConfig.clearIdentityScope();
    }

    public LbsUploadDataDao getLbsUploadDataDao() {
        return lbsUploadDataDao;
    }

    public LocationConfigBeanDao getLocationConfigBeanDao() {
        return locationConfigBeanDao;
    }

    public LocationRecordBeanDao getLocationRecordBeanDao() {
        return locationRecordBeanDao;
    }

    public PersistentLocPointDao getPersistentLocPointDao() {
        return persistentLocPointDao;
    }

}
