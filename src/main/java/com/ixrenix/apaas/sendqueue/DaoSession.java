/*
 * Builds one greenDAO DAO per entity for a single database session and exposes the DAOs through
 * getters. The constructor makes three passes over the nine DAO classes. It first copies each
 * config from the shared map and gives the copy an identity scope of the requested type, then
 * builds each DAO from its copy and this session, and finally registers each DAO under its entity
 * class. The DAOs and clear() share these config copies, so clear() empties the same caches the
 * DAOs read from.
 */
package com.ixrenix.apaas.sendqueue;

import com.ixrenix.apaas.service.message.model.MessageBean;
import com.ixrenix.apaas.service.message.model.MessageBeanDao;
import com.ixrenix.apaas.service.message.model.MessageTimeBean;
import com.ixrenix.apaas.service.message.model.MessageTimeBeanDao;
import com.ixrenix.apaas.service.message.model.MessageUnreadBean;
import com.ixrenix.apaas.service.message.model.MessageUnreadBeanDao;
import com.ixrenix.apaas.servicese.loginmodule.db.ChoicePositionHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.ChoicePositionHistoryDao;
import com.ixrenix.apaas.servicese.loginmodule.db.ChoiceTenantHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.ChoiceTenantHistoryDao;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistoryDao;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginInfoHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginInfoHistoryDao;
import com.ixrenix.apaas.servicese.loginmodule.db.LoginEntHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.LoginEntHistoryDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session holding an {@link AbstractDao} for each registered entity (table).
 * Each DAO config gets its own identity scope, so entities returned by a session
 * are cached per session; {@link #clear()} empties these caches.
 */

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the map's configs; each one holds the identity scope that its DAO
     * reads and that clear() empties.
     */
    private final DaoConfig sendQueueBeanDaoConfig;
    private final DaoConfig messageBeanDaoConfig;
    private final DaoConfig messageTimeBeanDaoConfig;
    private final DaoConfig messageUnreadBeanDaoConfig;
    private final DaoConfig choicePositionHistoryDaoConfig;
    private final DaoConfig choiceTenantHistoryDaoConfig;
    private final DaoConfig lastLoginEntHistoryDaoConfig;
    private final DaoConfig lastLoginInfoHistoryDaoConfig;
    private final DaoConfig loginEntHistoryDaoConfig;

    /**
     * One DAO per entity, each built over its own config copy; the getters return these same
     * instances for the life of the session.
     */
    private final SendQueueBeanDao sendQueueBeanDao;
    private final MessageBeanDao messageBeanDao;
    private final MessageTimeBeanDao messageTimeBeanDao;
    private final MessageUnreadBeanDao messageUnreadBeanDao;
    private final ChoicePositionHistoryDao choicePositionHistoryDao;
    private final ChoiceTenantHistoryDao choiceTenantHistoryDao;
    private final LastLoginEntHistoryDao lastLoginEntHistoryDao;
    private final LastLoginInfoHistoryDao lastLoginInfoHistoryDao;
    private final LoginEntHistoryDao loginEntHistoryDao;

    /**
     * daoConfigMap must hold an entry for each of the nine DAO classes; a missing key makes get
     * return null, and the clone call then throws NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig>
            daoConfigMap) {
        // The base class keeps db and the entity-to-DAO registry that the registerDao calls below
        // fill.
        super(db);

        // Cloning gives this session its own config, so the identity scope set up on the next line
        // is not shared with other sessions built from the same map.
        sendQueueBeanDaoConfig = daoConfigMap.get(SendQueueBeanDao.class).clone();
        // With IdentityScopeType.None no cache is created; with Session, entities loaded by key
        // are cached in this config.
        sendQueueBeanDaoConfig.initIdentityScope(type);

        messageBeanDaoConfig = daoConfigMap.get(MessageBeanDao.class).clone();
        messageBeanDaoConfig.initIdentityScope(type);

        messageTimeBeanDaoConfig = daoConfigMap.get(MessageTimeBeanDao.class).clone();
        messageTimeBeanDaoConfig.initIdentityScope(type);

        messageUnreadBeanDaoConfig = daoConfigMap.get(MessageUnreadBeanDao.class).clone();
        messageUnreadBeanDaoConfig.initIdentityScope(type);

        choicePositionHistoryDaoConfig = daoConfigMap.get(ChoicePositionHistoryDao.class).clone();
        choicePositionHistoryDaoConfig.initIdentityScope(type);

        choiceTenantHistoryDaoConfig = daoConfigMap.get(ChoiceTenantHistoryDao.class).clone();
        choiceTenantHistoryDaoConfig.initIdentityScope(type);

        lastLoginEntHistoryDaoConfig = daoConfigMap.get(LastLoginEntHistoryDao.class).clone();
        lastLoginEntHistoryDaoConfig.initIdentityScope(type);

        lastLoginInfoHistoryDaoConfig = daoConfigMap.get(LastLoginInfoHistoryDao.class).clone();
        lastLoginInfoHistoryDaoConfig.initIdentityScope(type);

        loginEntHistoryDaoConfig = daoConfigMap.get(LoginEntHistoryDao.class).clone();
        loginEntHistoryDaoConfig.initIdentityScope(type);

        // Each config must be scoped before its DAO is built, because the AbstractDao constructor
        // reads the identity scope from the config it receives.
        sendQueueBeanDao = new SendQueueBeanDao(sendQueueBeanDaoConfig, this);
        messageBeanDao = new MessageBeanDao(messageBeanDaoConfig, this);
        messageTimeBeanDao = new MessageTimeBeanDao(messageTimeBeanDaoConfig, this);
        messageUnreadBeanDao = new MessageUnreadBeanDao(messageUnreadBeanDaoConfig, this);
        choicePositionHistoryDao = new ChoicePositionHistoryDao(choicePositionHistoryDaoConfig, this);
        choiceTenantHistoryDao = new ChoiceTenantHistoryDao(choiceTenantHistoryDaoConfig, this);
        lastLoginEntHistoryDao = new LastLoginEntHistoryDao(lastLoginEntHistoryDaoConfig, this);
        lastLoginInfoHistoryDao = new LastLoginInfoHistoryDao(lastLoginInfoHistoryDaoConfig, this);
        loginEntHistoryDao = new LoginEntHistoryDao(loginEntHistoryDaoConfig, this);

        // Registering maps each entity class to its DAO, so the base session's generic insert,
        // load and query methods can find the right DAO for an entity object or class.
        registerDao(SendQueueBean.class, sendQueueBeanDao);
        registerDao(MessageBean.class, messageBeanDao);
        registerDao(MessageTimeBean.class, messageTimeBeanDao);
        registerDao(MessageUnreadBean.class, messageUnreadBeanDao);
        registerDao(ChoicePositionHistory.class, choicePositionHistoryDao);
        registerDao(ChoiceTenantHistory.class, choiceTenantHistoryDao);
        registerDao(LastLoginEntHistory.class, lastLoginEntHistoryDao);
        registerDao(LastLoginInfoHistory.class, lastLoginInfoHistoryDao);
        registerDao(LoginEntHistory.class, loginEntHistoryDao);
    }

    /**
     * Empties each per-session cache and leaves the database rows untouched. Entities loaded after
     * this call are fresh instances, not the objects returned before it. Configs scoped with None
     * have no cache, so clearing them does nothing.
     */
    public void clear() {
        sendQueueBeanDaoConfig.clearIdentityScope();
        messageBeanDaoConfig.clearIdentityScope();
        messageTimeBeanDaoConfig.clearIdentityScope();
        messageUnreadBeanDaoConfig.clearIdentityScope();
        choicePositionHistoryDaoConfig.clearIdentityScope();
        choiceTenantHistoryDaoConfig.clearIdentityScope();
        lastLoginEntHistoryDaoConfig.clearIdentityScope();
        lastLoginInfoHistoryDaoConfig.clearIdentityScope();
        loginEntHistoryDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the DAO built in the constructor; none of them creates a new one.
     */
    public SendQueueBeanDao getSendQueueBeanDao() {
        return sendQueueBeanDao;
    }

    public MessageBeanDao getMessageBeanDao() {
        return messageBeanDao;
    }

    public MessageTimeBeanDao getMessageTimeBeanDao() {
        return messageTimeBeanDao;
    }

    public MessageUnreadBeanDao getMessageUnreadBeanDao() {
        return messageUnreadBeanDao;
    }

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

    public LoginEntHistoryDao getLoginEntHistoryDao() {
        return loginEntHistoryDao;
    }
}
