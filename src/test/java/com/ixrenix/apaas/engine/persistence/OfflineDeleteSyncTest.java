package com.ixrenix.apaas.engine.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.ixrenix.apaas.servicese.truetime.TrueTimeService;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A customer deleted on the server leaves the phone's offline table at the next day's offline download (the server sends it with platstatus 2). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflineDeleteSyncTest {
    @Test
    public void aRecordDeletedOnTheServerLeavesTheOfflineTable() throws Exception {
        SignedIn session = new SignedIn();
        assertNull(session.loadBasicData());
        assertEquals(1, OfflineData.INSTANCE.execSelectSQL("select id from kx_customer where id = '900001'").size());
        session.post("/api/teapi/dy-biz/M_CUSTOMER/L_CUSTOMER_DELETE", "{\"kx_customer\":{\"id\":\"900001\"}}");
        TrueTimeService.adjustTime(System.currentTimeMillis() + 86_400_000); // the next day: the download asks for what changed since the last
        assertNull(session.loadBasicData());
        assertEquals(0, OfflineData.INSTANCE.execSelectSQL("select id from kx_customer where id = '900001'").size());
        assertEquals(1, OfflineData.INSTANCE.execSelectSQL("select id from kx_customer where id = '900002'").size());
        TrueTimeService.adjustTime(System.currentTimeMillis());
        session.server.stop(0);
    }
}
