package com.ixrenix.apaas.app.enceladus.service.location;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.ixrenix.apaas.app.enceladus.service.location.record.PersistentLocRepository;
import com.ixrenix.apaas.servicese.BizContext;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** Home starts the background location where the tenant's settings ask for it (passivelocateset): a fix is taken and its package reaches the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationUploadTest {
    @Test
    public void homeStartsTheAlarmsAndThePackageIsSent() throws Exception {
        SignedIn session = new SignedIn();
        BizContext.Companion.setLogined(true); // as login leaves it
        session.loadBasicData();
        ShadowAlarmManager alarms = SignedIn.homeTaskAlarms();
        String member = UserInfo.Companion.getAccountInfo().getMbCode();
        alarm(alarms, TaskPersistentLocReceiver.class).operation.send();
        SignedIn.waitFor(() -> !PersistentLocRepository.INSTANCE.getLocRecordForExpiredTask(member).isEmpty());
        alarm(alarms, TaskUploadReceiver.class).operation.send();
        SignedIn.waitFor(() -> PersistentLocRepository.INSTANCE.getLocRecordForExpiredTask(member).isEmpty()); // marked sent on the server's 200 only
        session.server.stop(0);
    }

    private static ShadowAlarmManager.ScheduledAlarm alarm(ShadowAlarmManager alarms, Class<?> receiver) throws Exception {
        return SignedIn.waitFor(() -> alarms.getScheduledAlarms().stream().filter(a -> a.operation != null
                && receiver.getName().equals(String.valueOf(shadowOf(a.operation).getSavedIntent().getComponent()).replaceAll(".*/|}", ""))).findFirst().orElse(null));
    }
}
