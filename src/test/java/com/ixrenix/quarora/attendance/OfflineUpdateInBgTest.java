package com.ixrenix.quarora.attendance;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;


import android.app.Application;

import com.ixrenix.apaas.engine.persistence.OfflineData;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.servicese.truetime.TrueTimeService;
import com.ixrenix.quarora.daemon.location.model.AppStateMonitor;
import com.ixrenix.quarora.daemon.location.model.AppStateMonitorDao;
import com.ixrenix.quarora.database.BaseDataSqliteHelper;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

    /** The base-data database's app states (APP_STATE_MONITOR, kept by the daemon): while the user's latest state is 3001 and more than an hour old, the alarm leaves the offline tables alone; a 3001 state of ten minutes ago lets the next alarm update them. */
    @Test
    @Config(application = com.ixrenix.apaas.app.QuaroraApplication.class) // the task opens the base-data database on the app's instance
    public void alarmHoldsOffAfterAnHourInState3001() throws Exception {
        SignedIn session = new SignedIn();
        session.loadBasicData();
        ShadowAlarmManager alarms = SignedIn.homeTaskAlarms();
        ShadowAlarmManager.ScheduledAlarm alarm = SignedIn.waitFor(() -> alarms.getScheduledAlarms().stream()
                .filter(a -> a.operation != null && String.valueOf(shadowOf(a.operation).getSavedIntent().getAction()).endsWith("OfflineUpdateInBgTask")).findFirst().orElse(null));
        AppStateMonitorDao states = BaseDataSqliteHelper.getInstance(RuntimeEnvironment.getApplication()).getAppStateMonitorDao();
        try {
            session.post("/api/teapi/dy-biz/M_BULLETIN/L_BULLETIN_SAVE", "{\"kx_bulletin\":{\"title\":\"Shelf audit on Monday\"}}");
            TrueTimeService.adjustTime(System.currentTimeMillis() + 120_000); // the server's clock two minutes on
            states.insert(state(TrueTimeService.getTime() - 2 * 3600_000L));
            alarm.operation.send();
            // Held off: nothing comes to wait for, so the table is watched for about three seconds, longer than an update takes here
            for (int i = 0; i < 25; i++) {
                SignedIn.pump();
                assertFalse(bulletins().contains("Shelf audit on Monday"));
            }
            states.insert(state(TrueTimeService.getTime() - 600_000L));
            alarm.operation.send();
            SignedIn.waitFor(() -> bulletins().contains("Shelf audit on Monday"));
        } finally {
            states.deleteAll();
            session.server.stop(0);
        }
    }

    private static AppStateMonitor state(long timestamp) {
        AppStateMonitor state = new AppStateMonitor();
        state.setMbcode(UserInfo.Companion.getAccountInfo().getMbCode());
        state.setState("3001");
        state.setTimestamp(String.valueOf(timestamp));
        return state;
    }

    private static String bulletins() {
        try {
            return OfflineData.INSTANCE.execSelectSQL("select title from kx_bulletin").toString();
        } catch (Exception e) {
            return "";
        }
    }
}
