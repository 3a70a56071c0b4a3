package com.ixrenix.apaas.vm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ixrenix.apaas.android.login.userlogin.data.UserConfig;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.photolib.camerax.GroupCameraActivity;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.xtai.XtaiAuth;
import com.ixrenix.quarora.ai.AIAuth;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A photo control with the blur check (page vm15_detect), the tenant's AI switch on as the login leaves it: the shot of the continuous camera goes to the AI check, and when the check is over (refused here: the AI server grants the expired tenant nothing) the control's ondetectioncomplete handler runs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhotoDetectionCompleteTest {
    @Test
    public void theBlurCheckOverRunsTheDetectionCompleteHandler() throws Exception {
        SignedIn served = new SignedIn();
        try {
            served.loadBasicData();
            SignedIn.camera();
            com.tencent.mmkv.MMKV.initialize(org.robolectric.RuntimeEnvironment.getApplication()); // as init() does
            UserConfig.load.syncConfig(); // what the login does before home
            AIAuth.Companion.login(); // as home does: the user config's AI switch
            assertTrue(XtaiAuth.Companion.getAI_SWITCH());
            ActivityController<FormPageActivity2> opened = served.openPage("vm15_detect");
            FormPageActivity2 page = opened.get();
            assertTrue(SignedIn.waitFor(page, "货架照"));
            ((View) page.findViewById(R.id.item_container).getParent()).performClick();
            Intent toCamera = SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity());
            ActivityController<GroupCameraActivity> shooting = Robolectric.buildActivity(GroupCameraActivity.class, toCamera).setup();
            GroupCameraActivity camera = shooting.get();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            SignedIn.waitFor(() -> camera.findViewById(R.id.capture_btn).isShown());
            camera.findViewById(R.id.capture_btn).performClick();
            SignedIn.waitFor(() -> camera.findViewById(R.id.confirm_btn).isShown());
            camera.findViewById(R.id.confirm_btn).performClick();
            SignedIn.waitFor(() -> SignedIn.texts(page).contains("Blur check done"));
            shooting.pause().stop().destroy();
            opened.pause().stop().destroy();
        } finally {
            XtaiAuth.Companion.setAI_SWITCH(false); // as a tenant without the AI switch has it, for the tests after this one
            served.server.stop(0);
        }
    }
}
