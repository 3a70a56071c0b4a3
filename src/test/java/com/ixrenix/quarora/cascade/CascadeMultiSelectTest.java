package com.ixrenix.quarora.cascade;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.quarora.cascade.activity.CascadeSelectActivity;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A multi-select cascade (shortcut middle nodes): a region found by search and ticked brings its cities along, which are saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CascadeMultiSelectTest {
    @Test
    public void tickedRegionBringsItsCities() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("modules11_cascade").get();
        SignedIn.waitFor(page, "覆盖城市");
        View field = page.findViewById(com.ixrenix.apaas.widget.R.id.tv_selectable_content);
        while (!field.hasOnClickListeners()) field = (View) field.getParent();
        field.performClick();
        CascadeSelectActivity pick = Robolectric.buildActivity(CascadeSelectActivity.class,
                SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().get();
        pick.getSearchEditText().setText("华东");
        View root = pick.getWindow().getDecorView();
        View label = SignedIn.waitFor(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            return find(root, "华东");
        });
        ((View) label.getParent()).findViewById(R.id.cb_item_select).performClick();
        pick.confirmBtn.performClick();
        SignedIn.click(page, "保存");
        assertTrue(SignedIn.waitFor(() -> served.post("/api/teapi/dy-biz/M_M11_AREAS/L_M11_AREAS_LIST", "{\"kx_m11_areas\":{}}").toString().contains("\\\"sh\\\",\\\"hz\\\"")));
        served.server.stop(0);
    }

    static View find(View v, String text) {
        if (v instanceof TextView && v.getId() == R.id.tv_item_name && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }
}
