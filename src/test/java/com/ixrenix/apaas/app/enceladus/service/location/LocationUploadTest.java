package com.ixrenix.apaas.app.enceladus.service.location;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.ixrenix.apaas.app.enceladus.service.location.record.FormatLbsRecGenerator;
import com.ixrenix.apaas.app.enceladus.service.location.record.LocationConfigBean;
import com.ixrenix.apaas.app.enceladus.service.location.record.PersistentLocRepository;
import com.ixrenix.apaas.servicese.BizContext;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The location upload alarm: the user's period record, made from a stored fix, is sent to the backend as a location package and marked sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationUploadTest {
    @Test
    public void theRecordIsSentAndMarked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedIn served = new SignedIn();
        BizContext.Companion.setLogined(true); // as login leaves it
        String member = UserInfo.Companion.getAccountInfo().getMbCode();
        PersistentLocRepository.INSTANCE.addUserConfig(new LocationConfigBean(null, member, System.currentTimeMillis(), "3", "00:00", "23:59", "9.1"));
        new TaskPersistentLocReceiver().onReceive(app, new Intent());
        SignedIn.waitFor(() -> !PersistentLocRepository.INSTANCE.getLocPoints(member).isEmpty());
        new FormatLbsRecGenerator().generateUserRecord();
        SignedIn.waitFor(() -> !new FormatLbsRecGenerator().queryRecord().isEmpty());
        new TaskUploadReceiver().onReceive(app, new Intent());
        assertTrue(SignedIn.waitFor(() -> new FormatLbsRecGenerator().queryRecord().isEmpty()));
        served.server.stop(0);
    }
}
