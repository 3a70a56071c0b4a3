package com.ixrenix.quarora.form;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.quarora.form.activity.WorkMomentsDetailActivity;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The work moments' mentioned-me tab: the moment that mentions the user, tapped, opens its detail loaded from the backend with author and comment. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WorkMomentDetailTest {
    @Test
    public void mentionOpensTheMomentsDetail() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("work_moments").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "提到我的"));
        SignedIn.click(page, "提到我的");
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "明早去看"));
        SignedIn.click(page, "华联超市端架新品到货");
        WorkMomentsDetailActivity detail = Robolectric.buildActivity(WorkMomentsDetailActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertTrue(SignedIn.texts(detail).toString(), SignedIn.waitFor(detail, "华联超市端架新品到货"));
        String shown = SignedIn.texts(detail).toString();
        assertTrue(shown, shown.contains("王芳") && shown.contains("明早去看"));
        served.server.stop(0);
    }
}
