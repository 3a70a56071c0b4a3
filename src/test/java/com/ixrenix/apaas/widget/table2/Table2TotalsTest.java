package com.ixrenix.apaas.widget.table2;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The table2 control of a served page (widgets11c_stock): the loaded rows under their header, the region cells merged, and the statistics row's total, which follows a quantity the user types; with more merged columns than frozen ones (widgets11c_stockmerge) its rows still show; a checkable table2 (widgets11c_restock) submits the rows the user ticks, and only those. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Table2TotalsTest {
    @Test
    public void rowsAndTheirTotalAreShown() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets11c_stock").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Bay Mart"));
        assertTrue(SignedIn.texts(page).toString(), SignedIn.texts(page).containsAll(java.util.List.of("Region", "Qty", "Pier Kiosk", "Total", "25")));
        assertTrue("merged", SignedIn.texts(page).indexOf("North") == SignedIn.texts(page).lastIndexOf("North"));
        EditText bayMart = qtyCell(page.getWindow().getDecorView(), "5");
        bayMart.getText().insert(0, "1"); // typed: 15
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "35"));
        served.server.stop(0);
    }

    @Test
    public void rowsAreShownWhenMoreColumnsMergeThanAreFrozen() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets11c_stockmerge").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Bay Mart"));
        served.server.stop(0);
    }

    @Test
    public void theCheckedRowsAreSubmitted() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets11c_restock").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Bay Mart"));
        java.util.List<android.widget.CheckBox> boxes = new java.util.ArrayList<>();
        boxes(page.getWindow().getDecorView(), boxes);
        boxes.get(1).performClick(); // Mill Deli's row
        SignedIn.click(page, "Order restock");
        String saved = SignedIn.waitFor(() -> { String s = served.post("/api/teapi/dy-biz/M_W11C_RESTOCK/L_W11C_RESTOCK_LIST", "{\"kx_w11crestock\":{}}").toString(); return s.contains("Mill Deli") ? s : null; });
        assertTrue(saved, !saved.contains("Pier Kiosk") && !saved.contains("Bay Mart"));
        served.server.stop(0);
    }

    private static void boxes(android.view.View v, java.util.List<android.widget.CheckBox> out) {
        if (v instanceof android.widget.CheckBox && v.isShown()) out.add((android.widget.CheckBox) v);
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) boxes(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    private static EditText qtyCell(android.view.View v, String text) {
        if (v instanceof EditText && text.contentEquals(((EditText) v).getText())) return (EditText) v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            EditText f = qtyCell(((android.view.ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }
}
