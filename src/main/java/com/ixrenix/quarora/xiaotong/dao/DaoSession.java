package com.ixrenix.quarora.xiaotong.dao;

import com.ixrenix.quarora.xiaotong.data.ChatDBItem;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig chatDBItemDaoConfig;
    private final ChatDBItemDao chatDBItemDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);
        chatDBItemDaoConfig = daoConfigMap.get(ChatDBItemDao.class).clone();
        chatDBItemDaoConfig.initIdentityScope(type);
        chatDBItemDao = new ChatDBItemDao(chatDBItemDaoConfig, this);
        registerDao(ChatDBItem.class, chatDBItemDao);
    }

    public void clear() {
        chatDBItemDaoConfig.clearIdentityScope();
    }

    public ChatDBItemDao getChatDBItemDao() {
        return chatDBItemDao;
    }
}
