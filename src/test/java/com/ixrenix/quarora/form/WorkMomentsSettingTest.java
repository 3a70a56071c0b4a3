package com.ixrenix.quarora.form;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The work moments setting control: the server's dimensions split into chosen and not chosen, one added, the chosen ones saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WorkMomentsSettingTest {
    @Test
    public void addedDimensionIsSaved() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("moments_setting").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "竞品"));
        View tag = page.findViewById(R.id.work_moments_setting_not_sort_grid);
        tag = ((android.view.ViewGroup) tag).getChildAt(1); // 竞品, after 客户
        tag.findViewById(R.id.work_moments_setting_item_icon).performClick();
        SignedIn.click(page, "保存");
        SignedIn.waitFor(() -> served.post("/api/teapi/dy-biz/M_GZQ_SET/L_GZQ_SET_LIST", "{\"kx_gzq_dimsetting\":{}}").toString().matches(".*store.*rival.*"));
        served.server.stop(0);
    }
}
