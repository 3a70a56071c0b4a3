package com.ixrenix.quarora.datatree;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.quarora.datatree.activity.DataTreeActivity;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A multi-select data tree with search: two areas, each found by its name and ticked, come back into the control together and are saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataTreeMultiSearchTest {
    @Test
    public void searchedAreasAreTickedTogether() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("modules11_areas").get();
        SignedIn.waitFor(page, "覆盖区域");
        View field = page.findViewById(com.ixrenix.apaas.widget.R.id.tv_selectable_content);
        while (!field.hasOnClickListeners()) field = (View) field.getParent();
        field.performClick();
        DataTreeActivity tree = Robolectric.buildActivity(DataTreeActivity.class,
                SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().get();
        tick(tree, "上海");
        tick(tree, "华东");
        tree.getSearchEditText().setText("");
        tree.confirmBtn.performClick();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "华东大区/上海片区"));
        SignedIn.click(page, "保存");
        SignedIn.waitFor(() -> served.post("/api/teapi/dy-biz/M_M11_AREAS/L_M11_AREAS_LIST", "{\"kx_m11_areas\":{}}").toString().contains("[\\\"SA1\\\",\\\"SA2\\\"]"));
        served.server.stop(0);
    }

    /** The word typed into the search box, the one row found ticked. */
    static void tick(DataTreeActivity tree, String word) throws Exception {
        tree.getSearchEditText().setText(word);
        View root = tree.getWindow().getDecorView();
        SignedIn.waitFor(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            return find(root, word);
        });
        ((View) find(root, word).getParent()).findViewById(R.id.cb_item_select).performClick();
    }

    private static View find(View v, String word) {
        if (v instanceof TextView && v.getId() == R.id.tv_item_name && v.isShown() && String.valueOf(((TextView) v).getText()).startsWith(word)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), word);
            if (f != null) return f;
        }
        return null;
    }
}
