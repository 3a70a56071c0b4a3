package com.ixrenix.quarora.form;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Finger;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The work moments control on a 360x640 dp screen: its setting button, beside the tabs, tapped as a finger does, runs the page's linksetting handler, which opens the moments setting page with the user's tabs to choose. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class WorkMomentsSettingLinkTest {
    @Test
    public void settingButtonOpensTheSettingPage() throws Exception {
        SignedIn served = new SignedIn();
        FormPageActivity2 page = WorkMomentCommentTest.open(served, "qcontrols12_moments");
        Finger.tap(page.findViewById(R.id.work_moments_setting_button)); // beside the tabs
        Intent next = SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity());
        FormPageActivity2 setting = Robolectric.buildActivity(FormPageActivity2.class, next).setup().get();
        assertTrue(SignedIn.texts(setting).toString(), SignedIn.waitFor(setting, "保存"));
        served.server.stop(0);
    }
}
