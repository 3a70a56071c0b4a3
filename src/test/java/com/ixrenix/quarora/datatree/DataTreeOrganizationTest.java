package com.ixrenix.quarora.datatree;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.quarora.datatree.activity.DataTreeActivity;
import com.ixrenix.smartsfa.Finger;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A data tree over the organization (the offline pl_contactorg table through logic 110000000000000000): a department ticked under its company, handed on by a touch on 确定, and saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class DataTreeOrganizationTest {
    @Test
    public void organizationIsPickedAndSaved() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("modules11c_org").get();
        SignedIn.waitFor(page, "所属组织");
        View field = page.findViewById(com.ixrenix.apaas.widget.R.id.tv_selectable_content);
        while (!field.hasOnClickListeners()) field = (View) field.getParent();
        field.performClick();
        DataTreeActivity tree = Robolectric.buildActivity(DataTreeActivity.class,
                SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().get();
        DataTreeMultiSearchTest.tick(tree, "销售部");
        tree.getWindow().getDecorView().requestLayout(); // laid out again at the window's size after tick's
        SignedIn.pump();
        Finger.tap(tree.confirmBtn);
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "华东公司/销售部"));
        SignedIn.click(page, "保存");
        SignedIn.waitFor(() -> served.post("/api/teapi/dy-biz/M_M11C_ORGPICK/L_M11C_ORG_LIST", "{\"kx_m11c_org\":{}}").toString().contains("O2"));
        served.server.stop(0);
    }
}
