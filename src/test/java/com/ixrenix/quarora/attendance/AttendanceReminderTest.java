package com.ixrenix.quarora.attendance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixrenix.apaas.engine.service.EngineTaskService;
import com.ixrenix.quarora.apaas.ui.ViewPagerIndicatorActivity;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** The home screen starts the attendance reminders where the user has sign times: the sign-in alarm, ten minutes early, shows its notification. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AttendanceReminderTest {
    @Test
    public void signInReminderNotifies() throws Exception {
        SignedIn session = new SignedIn();
        session.loadBasicData();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Robolectric.buildActivity(ViewPagerIndicatorActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(EngineTaskService.class, service).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = SignedIn.waitFor(() -> alarms.getScheduledAlarms().stream()
                .filter(a -> a.operation != null && "work$2099-01-05 08:50:00".equals(shadowOf(a.operation).getSavedIntent().getType())).findFirst().orElse(null));
        alarm.operation.send();
        NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = SignedIn.waitFor(() -> shadowOf(notes).getNotification(110)); // posted under id + 10
        assertEquals("上班时间快到了，别忘了签到", shadowOf(shown).getContentText().toString());
        session.server.stop(0);
    }
}
