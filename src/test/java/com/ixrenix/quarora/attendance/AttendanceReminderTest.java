package com.ixrenix.quarora.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;
import com.ixrenix.quarora.apaas.ui.activity.AttendanceReminderActivity;
import com.ixrenix.quarora.attendance.service.AttendanceTimerTask;

import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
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

    /** The midnight alarm rebuilds the day's reminders from the user's settings: the sign-in reminder, set to twenty minutes early, moves to 08:40. */
    @Test
    public void midnightRebuildTakesNewMinutes() throws Exception {
        SignedIn session = new SignedIn();
        session.loadBasicData();
        ShadowAlarmManager alarms = SignedIn.homeTaskAlarms();
        AttendanceReminderActivity reminder = Robolectric.buildActivity(AttendanceReminderActivity.class).setup().get();
        reminder.findViewById(R.id.tv_early_time).performClick();
        ListView minutes = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        minutes.performItemClick(null, 3, 3);
        SignedIn.waitFor(() -> alarms.getScheduledAlarms().stream().filter(a -> a.operation != null
                && String.valueOf(shadowOf(a.operation).getSavedIntent().getComponent()).contains(AttendanceTimerTask.MainTaskReceiver.class.getName())).findFirst().orElse(null)).operation.send();
        ShadowLooper.idleMainLooper();
        assertTrue(alarms.getScheduledAlarms().stream().anyMatch(a -> a.operation != null && "work$2099-01-05 08:40:00".equals(shadowOf(a.operation).getSavedIntent().getType())));
        session.server.stop(0);
    }
}
