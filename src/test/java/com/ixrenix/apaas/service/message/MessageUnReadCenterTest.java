package com.ixrenix.apaas.service.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.ixrenix.apaas.service.message.model.MessageBean;
import com.ixrenix.apaas.service.message.model.MessageBeanDao;
import com.ixrenix.apaas.service.message.model.MessageUnreadBeanDao;
import com.ixrenix.apaas.service.message.model.MessageUnreadConverter;

import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.internal.DaoConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** Fetched tickets give unread counts per message type; reading them tells the observers. */
@RunWith(RobolectricTestRunner.class)
public class MessageUnReadCenterTest {

    @Test
    public void unreadCountsFollowReadState() {
        StandardDatabase db = new StandardDatabase(SQLiteDatabase.create(null));
        MessageBeanDao.createTable(db, false);
        MessageUnreadBeanDao.createTable(db, false);
        MessageBeanDao msgDao = new MessageBeanDao(new DaoConfig(db, MessageBeanDao.class));
        MessageUnreadBeanDao unreadDao = new MessageUnreadBeanDao(new DaoConfig(db, MessageUnreadBeanDao.class));
        MessageBean a = new MessageBean(null, "m1", "1001", "t1", "", "{}", "", "1", "", "", "");
        MessageBean b = new MessageBean(null, "m2", "1001", "t2", "", "{}", "", "2", "", "", "");
        MessageBean c = new MessageBean(null, "m3", "4001", "t3", "", "{}", "", "3", "", "", "");
        msgDao.insertOrReplaceInTx(Arrays.asList(a, b, c));
        HashMap<String, Integer> read = new HashMap<>();
        read.put("m2", 1);
        unreadDao.insertOrReplaceInTx(MessageUnreadConverter.convertMsgIntoMsgUnreads(Arrays.asList(a, b, c), read));
        MessageUnReadCenter.INSTANCE.setCallback(new MessageUnReadCenter.CallBack() {
            public MessageUnreadBeanDao getMessageUnreadBeanDao() { return unreadDao; }
            public MessageBeanDao getMessageBeanDao() { return msgDao; }
        });

        assertEquals(1, MessageUnReadCenter.INSTANCE.getUnreadMsgCount(new String[]{"1001"}));
        assertEquals(2, MessageUnReadCenter.INSTANCE.getUnreadMsgCount(new String[]{"1001", "4001"}));
        assertTrue(MessageUnReadCenter.INSTANCE.getMessageReadStatus("m2"));

        AtomicInteger seen = new AtomicInteger(-1);
        MessageUnReadCenter.INSTANCE.addObserver("test", new String[]{"1001"}, r -> { seen.set(r.getUnreadCount()); return null; });
        MessageUnReadCenter.INSTANCE.cancelUnReadMessage(Arrays.asList("m1"));
        ShadowLooper.idleMainLooper();
        assertEquals(0, seen.get());
        assertEquals(1, MessageUnReadCenter.INSTANCE.getUnreadMsgCount(new String[]{"1001", "4001"}));
        MessageUnReadCenter.INSTANCE.removeAllObserver();
    }
}
