package com.ixrenix.quarora.picklist;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.quarora.picklist.activity.PickListInnerActivity;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A pick list's clear button (page modules12b_picklist): the option picked and then cleared leaves the control's value, so the page saves no channel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PickListClearTest {
    @Test
    public void clearedOptionIsNotSaved() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("modules12b_picklist").get();
        SignedIn.waitFor(page, "销售渠道");
        View field = page.findViewById(com.ixrenix.apaas.widget.R.id.tv_selectable_content);
        while (!field.hasOnClickListeners()) field = (View) field.getParent();
        field.performClick();
        PickListInnerActivity pick = Robolectric.buildActivity(PickListInnerActivity.class,
                SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().get();
        View root = pick.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        SignedIn.click(pick, "大卖场");
        pick.confirmBtn.performClick();
        SignedIn.waitFor(page, "大卖场");
        page.findViewById(com.ixrenix.apaas.widget.R.id.iv_reset).performClick();
        SignedIn.click(page, "保存");
        String saved = SignedIn.waitFor(() -> {
            String list = served.post("/api/teapi/dy-biz/M_M12B_CHANNELS/L_M12B_CHANNELS_LIST", "{\"kx_m12b_channels\":{}}").toString();
            return list.contains("channels") ? list : null;
        });
        assertTrue(saved, saved.contains("\"channels\":\"\""));
        served.server.stop(0);
    }
}
