package com.ixrenix.apaas.widget.date;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The date control of the served customer form: a tap opens the date picker, the picked day is shown and saved with the customer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DatePickerTest {
    @Test
    public void pickedDayIsShownAndSaved() throws Exception {
        SignedIn served = new SignedIn();
        FormPageActivity2 page = customerForm(served, "Opened on", "Acme Ltd");
        page.findViewById(R.id.formview_datepicker_content).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView()).updateDate(2026, 2, 15);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SignedIn.waitFor(page, "2026-03-15");

        SignedIn.click(page, "Save");
        SignedIn.waitFor(() -> page.isFinishing() ? true : null);
        assertEquals(String.valueOf(new java.util.GregorianCalendar(2026, 2, 15).getTimeInMillis()), served.post("/api/teapi/dy-biz/M_CUSTOMER/L_CUSTOMER_LIST", "{\"kx_customer\":{\"name\":\"Acme Ltd\"}}")
                .getAsJsonObject("resp_data").getAsJsonArray("kx_customer").get(0).getAsJsonObject().get("opendate").getAsString());
        served.server.stop(0);
    }

    /** The served customer form (customer_form), shown down to the label, its Name typed. */
    public static FormPageActivity2 customerForm(SignedIn served, String label, String name) throws Exception {
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("customer_form").get();
        SignedIn.waitFor(page, label);
        ((EditText) page.findViewById(R.id.form_text_input_view)).getText().append(name); // typed
        return page;
    }

    private static DatePicker find(android.view.View v) {
        if (v instanceof DatePicker) return (DatePicker) v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            DatePicker p = find(((android.view.ViewGroup) v).getChildAt(i));
            if (p != null) return p;
        }
        return null;
    }
}
