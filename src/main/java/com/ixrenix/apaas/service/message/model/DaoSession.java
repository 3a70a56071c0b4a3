/*
 * Is the greenDAO session for the three message tables. The constructor copies each DAO's config
 * from the master's map and gives each copy its own identity scope of the requested type. It then
 * builds the DAOs on those copies and registers them by entity class. clear empties these scopes,
 * so later reads load new objects from the database instead of returning cached ones.
 */
package com.ixrenix.apaas.service.message.model;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * These are copies owned by this session, so clearing them leaves the caches of other sessions
     * alone.
     */
    private final DaoConfig messageBeanDaoConfig;
    private final DaoConfig messageTimeBeanDaoConfig;
    private final DaoConfig messageUnreadBeanDaoConfig;

    private final MessageBeanDao messageBeanDao;
    private final MessageTimeBeanDao messageTimeBeanDao;
    private final MessageUnreadBeanDao messageUnreadBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The identity scope lives on the config, so without clone every session would share one
        // entity cache. If the map has no entry for the DAO class, get returns null and clone
        // throws NullPointerException.
        messageBeanDaoConfig = daoConfigMap.get(MessageBeanDao.class).clone();
        messageBeanDaoConfig.initIdentityScope(type);

        messageTimeBeanDaoConfig = daoConfigMap.get(MessageTimeBeanDao.class).clone();
        messageTimeBeanDaoConfig.initIdentityScope(type);

        messageUnreadBeanDaoConfig = daoConfigMap.get(MessageUnreadBeanDao.class).clone();
        messageUnreadBeanDaoConfig.initIdentityScope(type);

        messageBeanDao = new MessageBeanDao(messageBeanDaoConfig, this);
        messageTimeBeanDao = new MessageTimeBeanDao(messageTimeBeanDaoConfig, this);
        messageUnreadBeanDao = new MessageUnreadBeanDao(messageUnreadBeanDaoConfig, this);

        // Registering by entity class lets the base session's generic insert, load and delete
        // methods find the right DAO for an object.
        registerDao(MessageBean.class, messageBeanDao);
        registerDao(MessageTimeBean.class, messageTimeBeanDao);
        registerDao(MessageUnreadBean.class, messageUnreadBeanDao);
    }

    public void clear() {
        messageBeanDaoConfig.clearIdentityScope();
        messageTimeBeanDaoConfig.clearIdentityScope();
        messageUnreadBeanDaoConfig.clearIdentityScope();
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

}
