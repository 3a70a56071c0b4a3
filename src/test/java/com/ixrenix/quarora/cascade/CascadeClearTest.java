package com.ixrenix.quarora.cascade;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.quarora.cascade.activity.CascadeSelectActivity;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A cascade's clear button (page modules12b_cascade): the city picked and then cleared leaves the control's value, so the page saves no city. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CascadeClearTest {
    @Test
    public void clearedCityIsNotSaved() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("modules12b_cascade").get();
        SignedIn.waitFor(page, "覆盖城市");
        View field = page.findViewById(com.ixrenix.apaas.widget.R.id.tv_selectable_content);
        while (!field.hasOnClickListeners()) field = (View) field.getParent();
        field.performClick();
        CascadeSelectActivity pick = Robolectric.buildActivity(CascadeSelectActivity.class,
                SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().get();
        pick.getSearchEditText().setText("成都");
        View root = pick.getWindow().getDecorView();
        View label = SignedIn.waitFor(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            return CascadeMultiSelectTest.find(root, "成都");
        });
        ((View) label.getParent()).findViewById(R.id.cb_item_select).performClick();
        pick.confirmBtn.performClick();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "成都"));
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
