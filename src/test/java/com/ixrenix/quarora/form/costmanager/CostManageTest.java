package com.ixrenix.quarora.form.costmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationModel;
import com.ixrenix.apaas.utils.GsonUtil;
import com.ixrenix.quarora.form.costmanager.ui.FormCostManageActivity;
import com.ixrenix.quarora.util.PageNavigationDataHandler;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The expense management app (page code 958153855835705443): its screen lists the pages under the navigation's costlist, one opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CostManageTest {
    @Test
    public void costPagesListedAndOpened() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigationDataHandler.INSTANCE.jumpToFormPage(GsonUtil.gsonToBean("{\"pagecode\":\"958153855835705443\",\"title\":\"Expenses\"}", PageNavigationModel.class), home, "");
        FormCostManageActivity costs = Robolectric.buildActivity(FormCostManageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(SignedIn.texts(costs).toString(), SignedIn.waitFor(costs, "Expense claims"));
        SignedIn.click(costs, "Expense claims");
        assertEquals(FormPageActivity2.class.getName(), shadowOf(costs).getNextStartedActivity().getComponent().getClassName());
        served.server.stop(0);
    }
}
