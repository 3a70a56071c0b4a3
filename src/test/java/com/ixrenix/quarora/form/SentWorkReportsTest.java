package com.ixrenix.quarora.form;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The sent work reports control of a served page: the user's reports listed from the backend a page at a time, a tap opens the report's detail page, which shows that report. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SentWorkReportsTest {
    @Test
    public void reportListedAndOpened() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("workreport_sent").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "拜访华联超市，完成陈列检查"));
        assertTrue(SignedIn.texts(page).contains("华东区>上海>销售一部"));
        SignedIn.click(page, "拜访华联超市");
        Intent next = SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity());
        FormPageActivity2 detail = Robolectric.buildActivity(FormPageActivity2.class, next).setup().get();
        assertTrue(SignedIn.texts(detail).toString(), SignedIn.waitFor(detail, "明日回访好德便利"));
        served.server.stop(0);
    }
}
