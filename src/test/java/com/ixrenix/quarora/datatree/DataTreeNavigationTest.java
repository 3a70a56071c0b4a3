package com.ixrenix.quarora.datatree;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.quarora.datatree.activity.DataTreeActivity;
import com.ixrenix.smartsfa.Finger;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A data tree in navigation mode: its page opens the tree screen once the areas load, with no 重置/确定 under the tree; an area found by search and chosen by a touch on its select mark hands its key and name to the page's handler, which saves them, and the page closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class DataTreeNavigationTest {
    @Test
    public void searchedAreaIsChosen() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("modules11_areanav").get();
        DataTreeActivity tree = Robolectric.buildActivity(DataTreeActivity.class,
                SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().get();
        assertFalse(tree.resetBtn.isShown() || tree.confirmBtn.isShown());
        tree.getSearchEditText().setText("上海");
        View root = tree.getWindow().getDecorView();
        View label = SignedIn.waitFor(() -> find(root, "上海片区"));
        Finger.tap(((View) label.getParent()).findViewById(R.id.iv_select_icon)); // its select mark
        assertTrue(tree.isFinishing());
        SignedIn.waitFor(() -> served.post("/api/teapi/dy-biz/M_M11_AREANAV/L_M11_AREANAV_LIST", "{\"kx_m11_areanav\":{}}").toString().contains("\"key\":\"SA2\",\"text\":\"上海片区\""));
        assertTrue(page.isFinishing());
        served.server.stop(0);
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }
}
