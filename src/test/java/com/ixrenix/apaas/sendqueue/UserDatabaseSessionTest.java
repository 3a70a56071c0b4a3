package com.ixrenix.apaas.sendqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import com.ixrenix.apaas.servicese.loginmodule.db.ChoicePositionHistoryDao;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginInfoHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginInfoHistoryDao;
import com.ixrenix.apaas.servicese.loginmodule.db.LoginEntHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserDatabaseSessionTest {

    @Test
    public void userDatabaseOpensAndKeepsRows() {
        // the user database, wrapped in the unified master as UserInfoDB does
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "UserInfo.db");
        DaoSession session = new DaoMaster(helper.getWritableDatabase()).newSession();

        session.insertOrReplace(new LastLoginInfoHistory("acc1", "alice", "", "", "", "secret", "ent", "{}", "[]", "[]",
                "{}", "{}", "{}", 1, 5L));
        session.getLoginEntHistoryDao().insertOrReplace(new LoginEntHistory("ent", 1L, "alice", "pw", "", "", "", 2L));
        SendQueueBean task = new SendQueueBean();
        task.setQueueid("q1");
        task.setTitle("visit");
        session.getSendQueueBeanDao().insert(task);
        session.clear();

        List<LastLoginInfoHistory> rows = session.queryBuilder(LastLoginInfoHistory.class)
                .where(LastLoginInfoHistoryDao.Properties.Account.eq("alice")).list();
        assertEquals(1, rows.size());
        assertEquals("secret", rows.get(0).getPassword());
        assertEquals(Long.valueOf(5L), rows.get(0).getUpdateTime());
        assertEquals("pw", session.getLoginEntHistoryDao().load("ent").getPassword());
        assertEquals("visit", session.getSendQueueBeanDao().load("q1").getTitle());
        assertNull(session.getChoicePositionHistoryDao().queryBuilder()
                .where(ChoicePositionHistoryDao.Properties.AccountCode.eq("alice")).unique());
        helper.close();
    }
}
