package com.ixrenix.apaas.widget.date;

import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The date control's clear icon: a picked day is taken off the field and the customer is saved without it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DateClearTest {
    @Test
    public void clearedDayIsNotSaved() throws Exception {
        SignedIn served = new SignedIn();
        FormPageActivity2 page = DatePickerTest.customerForm(served, "Opened on", "Bay Traders");
        page.findViewById(R.id.formview_datepicker_content).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // today
        SignedIn.waitFor(() -> SignedIn.texts(page).toString().matches(".*\\d{4}-\\d{2}-\\d{2}.*"));
        page.findViewById(R.id.formview_datepicker_back).performClick(); // the clear icon
        SignedIn.waitFor(() -> !SignedIn.texts(page).toString().matches(".*\\d{4}-\\d{2}-\\d{2}.*"));

        SignedIn.click(page, "Save");
        SignedIn.waitFor(() -> page.isFinishing() ? true : null);
        com.google.gson.JsonObject saved = served.post("/api/teapi/dy-biz/M_CUSTOMER/L_CUSTOMER_LIST", "{\"kx_customer\":{\"name\":\"Bay Traders\"}}")
                .getAsJsonObject("resp_data").getAsJsonArray("kx_customer").get(0).getAsJsonObject();
        assertFalse(saved.has("opendate") && !saved.get("opendate").getAsString().isEmpty());
        served.server.stop(0);
    }
}
