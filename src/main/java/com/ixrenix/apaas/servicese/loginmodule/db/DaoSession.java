/*
 * Is the greenDAO session for the four login-history tables, made by DaoMaster.newSession with
 * that master's config map. The constructor first clones and prepares all four configs, each with
 * its own identity scope of the given type. Only then does it build the DAOs on those copies and
 * register each DAO under its entity class. The getters always return those same DAO instances,
 * and clear drops the cached entities of all four tables together.
 */
package com.ixrenix.apaas.servicese.loginmodule.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * Configs owned by this session; their identity scopes are the entity caches that clear
     * empties.
     */
    private final DaoConfig choicePositionHistoryDaoConfig;
    private final DaoConfig choiceTenantHistoryDaoConfig;
    private final DaoConfig lastLoginEntHistoryDaoConfig;
    private final DaoConfig lastLoginInfoHistoryDaoConfig;

    private final ChoicePositionHistoryDao choicePositionHistoryDao;
    private final ChoiceTenantHistoryDao choiceTenantHistoryDao;
    private final LastLoginEntHistoryDao lastLoginEntHistoryDao;
    private final LastLoginInfoHistoryDao lastLoginInfoHistoryDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's cache apart from other sessions made from the same master.
        // A class missing from the map makes get return null, and clone then throws
        // NullPointerException.
        choicePositionHistoryDaoConfig = daoConfigMap.get(ChoicePositionHistoryDao.class).clone();
        choicePositionHistoryDaoConfig.initIdentityScope(type);

        choiceTenantHistoryDaoConfig = daoConfigMap.get(ChoiceTenantHistoryDao.class).clone();
        choiceTenantHistoryDaoConfig.initIdentityScope(type);

        lastLoginEntHistoryDaoConfig = daoConfigMap.get(LastLoginEntHistoryDao.class).clone();
        lastLoginEntHistoryDaoConfig.initIdentityScope(type);

        lastLoginInfoHistoryDaoConfig = daoConfigMap.get(LastLoginInfoHistoryDao.class).clone();
        lastLoginInfoHistoryDaoConfig.initIdentityScope(type);

        // Each DAO is built on this session's own config copy, so it uses that copy's identity
        // scope and no other.
        choicePositionHistoryDao = new ChoicePositionHistoryDao(choicePositionHistoryDaoConfig, this);
        choiceTenantHistoryDao = new ChoiceTenantHistoryDao(choiceTenantHistoryDaoConfig, this);
        lastLoginEntHistoryDao = new LastLoginEntHistoryDao(lastLoginEntHistoryDaoConfig, this);
        lastLoginInfoHistoryDao = new LastLoginInfoHistoryDao(lastLoginInfoHistoryDaoConfig, this);

        // Keys the DAOs by entity class, so the base session's generic methods, such as
        // insert(entity), can route each object to its DAO.
        registerDao(ChoicePositionHistory.class, choicePositionHistoryDao);
        registerDao(ChoiceTenantHistory.class, choiceTenantHistoryDao);
        registerDao(LastLoginEntHistory.class, lastLoginEntHistoryDao);
        registerDao(LastLoginInfoHistory.class, lastLoginInfoHistoryDao);
    }

    /**
     * Objects already handed out stay valid, but later loads give new instances instead of the
     * cached ones.
     */
    public void clear() {
        choicePositionHistoryDaoConfig.clearIdentityScope();
        choiceTenantHistoryDaoConfig.clearIdentityScope();
        lastLoginEntHistoryDaoConfig.clearIdentityScope();
        lastLoginInfoHistoryDaoConfig.clearIdentityScope();
    }

    /**
     * Returns the same DAO on every call for this session.
     */
    public ChoicePositionHistoryDao getChoicePositionHistoryDao() {
        return choicePositionHistoryDao;
    }

    public ChoiceTenantHistoryDao getChoiceTenantHistoryDao() {
        return choiceTenantHistoryDao;
    }

    public LastLoginEntHistoryDao getLastLoginEntHistoryDao() {
        return lastLoginEntHistoryDao;
    }

    public LastLoginInfoHistoryDao getLastLoginInfoHistoryDao() {
        return lastLoginInfoHistoryDao;
    }

}
