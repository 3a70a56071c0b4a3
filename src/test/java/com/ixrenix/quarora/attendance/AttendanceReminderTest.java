package com.ixrenix.quarora.attendance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        ShadowAlarmManager alarms = SignedIn.homeTaskAlarms();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager.ScheduledAlarm alarm = SignedIn.waitFor(() -> alarms.getScheduledAlarms().stream()
                .filter(a -> a.operation != null && "work$2099-01-05 08:50:00".equals(shadowOf(a.operation).getSavedIntent().getType())).findFirst().orElse(null));
        alarm.operation.send();
        NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = SignedIn.waitFor(() -> shadowOf(notes).getNotification(110)); // posted under id + 10
        assertEquals("上班时间快到了，别忘了签到", shadowOf(shown).getContentText().toString());
        session.server.stop(0);
    }
}
