package com.ixrenix.apaas.widget.table;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.widget.table.view.XWTableView;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The old table control (the table2 switch off) of a served page (widgets12b_table): a count typed into a loaded row's input cell is saved with the rows; the rows the user ticks, and only those, are submitted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TableSaveTest {
    private SignedIn served;
    private FormPageActivity2 page;

    @Before
    public void open() throws Exception {
        served = new SignedIn();
        served.loadBasicData();
        com.ixrenix.apaas.vm.TableSwitcher.INSTANCE.setUseTable2(false); // the advanced settings' table switch off (the setting outlives a test)
        page = served.openPage("widgets12b_table").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Rice Cracker"));
        assertTrue(Screens.find(page.getWindow().getDecorView(), XWTableView.class) != null); // the old table, not table2
    }

    @After
    public void close() {
        served.server.stop(0);
    }

    @Test
    public void aTypedCountIsSaved() throws Exception {
        EditText count = cell(page.getWindow().getDecorView(), "4");
        count.getText().insert(0, "1"); // typed: 14
        SignedIn.click(page, "Save counts");
        String saved = SignedIn.waitFor(() -> { String s = served.post("/api/teapi/dy-biz/M_W12B_COUNT/L_W12B_COUNT_LIST", "{\"kx_w12bcount\":{}}").toString(); return s.contains("Rice Cracker") ? s : null; });
        assertTrue(saved, saved.matches(".*Green Tea\",\"qty\":\"14\".*") && saved.contains("\"qty\":\"9\""));
    }

    @Test
    public void theCheckedRowsAreSubmitted() throws Exception {
        java.util.List<CheckBox> boxes = new java.util.ArrayList<>();
        boxes(page.getWindow().getDecorView(), boxes);
        boxes.get(boxes.size() - 1).performClick(); // Rice Cracker's row
        SignedIn.click(page, "Restock checked");
        String saved = SignedIn.waitFor(() -> { String s = served.post("/api/teapi/dy-biz/M_W12B_RESTOCK/L_W12B_RESTOCK_LIST", "{\"kx_w12brestock\":{}}").toString(); return s.contains("Rice Cracker") ? s : null; });
        assertTrue(saved, !saved.contains("Green Tea"));
    }

    private static void boxes(View v, java.util.List<CheckBox> out) {
        if (v instanceof CheckBox && v.isShown()) out.add((CheckBox) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) boxes(((ViewGroup) v).getChildAt(i), out);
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
