package com.ixrenix.quarora.form;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The work moments control: the server's dimensions as tabs, the first tab's moments with author and comment (its writer with position and department). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WorkMomentsTest {
    @Test
    public void firstTabShowsItsMomentsAndComments() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("work_moments").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "城东便利店新品陈列完成"));
        String shown = SignedIn.texts(page).toString();
        assertTrue(shown, shown.contains("王芳") && shown.contains("李雷(主管/华东分公司)") && shown.contains("陈列很整齐") && shown.contains("竞品"));
        assertFalse(shown, shown.contains("客户回访记录")); // another tab's
        served.server.stop(0);
    }
}
