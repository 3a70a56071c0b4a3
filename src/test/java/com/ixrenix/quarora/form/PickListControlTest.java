package com.ixrenix.quarora.form;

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

/** The pick list control of a served page: its options open on the inner pick screen, the picked one is saved to the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PickListControlTest {
    @Test
    public void pickedOptionIsSaved() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("picklist").get();
        SignedIn.waitFor(page, "门店类型");
        View field = page.findViewById(com.ixrenix.apaas.widget.R.id.tv_selectable_content);
        while (!field.hasOnClickListeners()) field = (View) field.getParent();
        field.performClick();
        PickListInnerActivity pick = Robolectric.buildActivity(PickListInnerActivity.class,
                SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().get();
        View root = pick.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        SignedIn.click(pick, "便利店");
        pick.confirmBtn.performClick();
        SignedIn.waitFor(page, "便利店");
        SignedIn.click(page, "保存");
        SignedIn.waitFor(() -> served.post("/api/teapi/dy-biz/M_STORETYPE/L_STORETYPE_LIST", "{\"kx_storetype\":{}}").toString().contains("{\\\"key\\\":\\\"cvs\\\""));
        served.server.stop(0);
    }
}
