package com.ixrenix.apaas.widget.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.SignedIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The fragment editor of a served page: a second line added, both filled and saved as two records on the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FragmentEditorTest {
    @Test
    public void addedLinesAreSaved() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets8_lines").get();
        SignedIn.waitFor(page, "Add line");
        SignedIn.click(page, "Add line");
        SignedIn.pump();
        List<EditText> inputs = new ArrayList<>();
        collect(page.getWindow().getDecorView(), inputs);
        assertEquals(2, inputs.size());
        inputs.get(0).getText().append("TEA-1"); // typed
        inputs.get(1).getText().append("TEA-2");
        SignedIn.click(page, "Save");
        String saved = SignedIn.waitFor(() -> { String s = served.post("/api/teapi/dy-biz/M_ORDERLINE/L_ORDERLINE_LIST", "{\"kx_orderline\":{}}").toString(); return s.contains("TEA-2") ? s : null; });
        assertEquals(saved, 2, saved.split("\"sku\"").length - 1);
        served.server.stop(0);
    }

    static void collect(View v, List<EditText> out) {
        if (v instanceof EditText && v.isShown()) out.add((EditText) v);
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
    }
}
