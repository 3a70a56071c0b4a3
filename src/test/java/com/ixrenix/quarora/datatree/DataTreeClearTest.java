package com.ixrenix.quarora.datatree;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.quarora.datatree.activity.DataTreeActivity;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A multi-select data tree's clear button (page modules12b_areas): the area picked and then cleared leaves the control's value, so the page saves no area. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataTreeClearTest {
    @Test
    public void clearedAreaIsNotSaved() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("modules12b_areas").get();
        SignedIn.waitFor(page, "覆盖区域");
        View field = page.findViewById(com.ixrenix.apaas.widget.R.id.tv_selectable_content);
        while (!field.hasOnClickListeners()) field = (View) field.getParent();
        field.performClick();
        DataTreeActivity tree = Robolectric.buildActivity(DataTreeActivity.class,
                SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().get();
        DataTreeMultiSearchTest.tick(tree, "上海");
        tree.getSearchEditText().setText("");
        tree.confirmBtn.performClick();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "华东大区/上海片区"));
        page.findViewById(com.ixrenix.apaas.widget.R.id.iv_reset).performClick();
        SignedIn.click(page, "保存");
        String saved = SignedIn.waitFor(() -> {
            String list = served.post("/api/teapi/dy-biz/M_M12B_AREAS/L_M12B_AREAS_LIST", "{\"kx_m12b_areas\":{}}").toString();
            return list.contains("areaids") ? list : null;
        });
        assertTrue(saved, saved.contains("\"areaids\":\"\""));
        served.server.stop(0);
    }
}
