package com.ixrenix.apaas.widget.normallist;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A checkable list of a served page (widgets11_pick): the list's onchecked handler shows the row last ticked, and the ticked rows, and only those, are submitted by the page's button. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CheckedRowsTest {
    @Test
    public void theTickedRowsAreSubmitted() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets11_pick").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "TEA-OOLONG"));
        List<CheckBox> boxes = new ArrayList<>();
        collect(page.getWindow().getDecorView(), boxes);
        boxes.get(0).performClick();
        boxes.get(2).performClick();
        SignedIn.waitFor(() -> java.util.Collections.frequency(SignedIn.texts(page), "TEA-OOLONG") == 2); // its onchecked handler shows the last ticked
        SignedIn.click(page, "Place order");
        String saved = SignedIn.waitFor(() -> { String s = served.post("/api/teapi/dy-biz/M_W11_ORDER/L_W11_ORDER_LIST", "{\"kx_w11order\":{}}").toString(); return s.contains("TEA-OOLONG") ? s : null; });
        assertTrue(saved, saved.contains("TEA-GREEN"));
        assertFalse(saved, saved.contains("TEA-BLACK"));
        served.server.stop(0);
    }

    private static void collect(View v, List<CheckBox> out) {
        if (v instanceof CheckBox && v.isShown()) out.add((CheckBox) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
