package com.ixrenix.quarora.datatree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.quarora.datatree.activity.DataTreeActivity;
import com.ixrenix.quarora.datatree.bean.Node;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** A data tree over the administrative regions (the offline pl_region table through logic 111000000001100001): a district picked under its city (each row's arrow, check box and name side by side, the list as wide as the screen) and saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataTreeRegionTest {
    @Test
    public void regionIsPickedAndSaved() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("modules11b_region").get();
        SignedIn.waitFor(page, "所在地区");
        View field = page.findViewById(com.ixrenix.apaas.widget.R.id.tv_selectable_content);
        while (!field.hasOnClickListeners()) field = (View) field.getParent();
        field.performClick();
        DataTreeActivity tree = Robolectric.buildActivity(DataTreeActivity.class,
                SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().get();
        DataTreeMultiSearchTest.tick(tree, "Huangpu");
        View list = tree.findViewById(R.id.recyclerview), city = ((ViewGroup) list).getChildAt(0); // Shanghai, opened to its districts
        assertEquals(((View) list.getParent()).getWidth(), list.getWidth());
        View arrow = city.findViewById(R.id.iv_item_expand), box = city.findViewById(R.id.cb_item_select), name = city.findViewById(R.id.tv_item_name);
        assertTrue(left(arrow) + arrow.getWidth() <= left(box) && left(box) + box.getWidth() <= left(name)); // side by side
        tree.confirmBtn.performClick();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Shanghai/Huangpu"));
        SignedIn.click(page, "保存");
        SignedIn.waitFor(() -> served.post("/api/teapi/dy-biz/M_M11B_REGIONPICK/L_M11B_REGION_LIST", "{\"kx_m11b_region\":{}}").toString().contains("310101"));
        served.server.stop(0);
    }

    /** A row listed before its region, and the region's row without a parent id: the row still goes under the region. */
    @Test
    public void rowBeforeItsRegionIsLinked() {
        Node district = new Node(), city = new Node();
        district.setId("310101");
        district.setParentid(new StringBuilder("3100").append("00").toString()); // as read from a row, not a literal
        city.setId("310000");
        TreeHelper.getSortedNodes(new ArrayList<>(Arrays.asList(district, city)), 1);
        assertSame(city, district.getParent());
    }

    private static int left(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return at[0];
    }
}
