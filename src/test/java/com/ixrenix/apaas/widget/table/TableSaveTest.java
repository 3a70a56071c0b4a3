package com.ixrenix.apaas.widget.table;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.widget.table.view.XWTableView;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The old table control (the table2 switch off) of a served page (widgets12b_table): a count typed into a loaded row's input cell is saved with the rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TableSaveTest {
    @Test
    public void aTypedCountIsSaved() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets12b_table").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Rice Cracker"));
        assertTrue(Screens.find(page.getWindow().getDecorView(), XWTableView.class) != null); // the old table, not table2
        EditText count = cell(page.getWindow().getDecorView(), "4");
        count.getText().insert(0, "1"); // typed: 14
        SignedIn.click(page, "Save counts");
        String saved = SignedIn.waitFor(() -> { String s = served.post("/api/teapi/dy-biz/M_W12B_COUNT/L_W12B_COUNT_LIST", "{\"kx_w12bcount\":{}}").toString(); return s.contains("Rice Cracker") ? s : null; });
        assertTrue(saved, saved.matches(".*Green Tea\",\"qty\":\"14\".*") && saved.contains("\"qty\":\"9\""));
        served.server.stop(0);
    }

    private static EditText cell(View v, String text) {
        if (v instanceof EditText && text.contentEquals(((EditText) v).getText())) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText f = cell(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }
}
