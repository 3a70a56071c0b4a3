package com.ixrenix.quarora.apaas.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.Switch;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.photolib.camera.SystemCameraViewActivity;
import com.ixrenix.apaas.photolib.camerax.GroupCameraActivity;
import com.ixrenix.quarora.apaas.ui.activity.AdvancedSettingActivity;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Advanced settings' continuous-shot switch: on, a continuous page's photo control opens the group camera; off, the single-shot camera. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContinuousShotTest {
    @Test
    public void theSwitchPicksTheCamera() throws Exception {
        SignedIn.camera();
        SignedIn served = new SignedIn();
        try {
            served.loadBasicData();
            assertEquals(GroupCameraActivity.class.getName(), cameraOpened(served));
            Switch sw = Robolectric.buildActivity(AdvancedSettingActivity.class).setup().get().findViewById(R.id.tv_appcamera_continue_switch);
            sw.performClick();
            assertEquals(SystemCameraViewActivity.class.getName(), cameraOpened(served));
        } finally {
            served.server.stop(0);
        }
    }

    private static String cameraOpened(SignedIn served) throws Exception {
        FormPageActivity2 page = served.openPage("start11b_continue").get();
        SignedIn.waitFor(page, "门头照");
        ((View) page.findViewById(com.ixrenix.apaas.widget.R.id.item_container).getParent()).performClick();
        return shadowOf(page).getNextStartedActivity().getComponent().getClassName();
    }
}
