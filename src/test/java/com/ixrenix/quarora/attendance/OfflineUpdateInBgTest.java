package com.ixrenix.quarora.attendance;

import static org.robolectric.Shadows.shadowOf;


import android.app.Application;

import com.ixrenix.apaas.engine.persistence.OfflineData;
import com.ixrenix.apaas.servicese.truetime.TrueTimeService;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** The home screen starts the engine service with the background offline update: its alarm, once the table's interval has passed, brings a record saved on the server into the offline table. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflineUpdateInBgTest {
    @Test
    public void alarmRefreshesIntervalTables() throws Exception {
        SignedIn session = new SignedIn();
        session.loadBasicData();
        ShadowAlarmManager alarms = SignedIn.homeTaskAlarms();
        ShadowAlarmManager.ScheduledAlarm alarm = SignedIn.waitFor(() -> alarms.getScheduledAlarms().stream()
                .filter(a -> a.operation != null && String.valueOf(shadowOf(a.operation).getSavedIntent().getAction()).endsWith("OfflineUpdateInBgTask")).findFirst().orElse(null));
        session.post("/api/teapi/dy-biz/M_BULLETIN/L_BULLETIN_SAVE", "{\"kx_bulletin\":{\"title\":\"Stocktaking on Friday\"}}");
        TrueTimeService.adjustTime(System.currentTimeMillis() + 120_000); // the server's clock two minutes on
        alarm.operation.send();
        SignedIn.waitFor(() -> {
            try {
                return OfflineData.INSTANCE.execSelectSQL("select title from kx_bulletin").toString().contains("Stocktaking on Friday");
            } catch (Exception e) {
                return false;
            }
        });
        session.server.stop(0);
    }
}
