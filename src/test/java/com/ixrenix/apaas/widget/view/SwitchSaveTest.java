package com.ixrenix.apaas.widget.view;

import static org.junit.Assert.assertEquals;

import android.widget.Switch;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.date.DatePickerTest;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The switch of the served customer form: the user turns Active off and the customer is saved inactive. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SwitchSaveTest {
    @Test
    public void aSwitchTurnedOffIsSavedOff() throws Exception {
        SignedIn served = new SignedIn();
        FormPageActivity2 page = DatePickerTest.customerForm(served, "Active", "Dock Bakery");
        Switch active = page.findViewById(R.id.formview_switchview_content);
        active.setPressed(true); // a finger on it, as a tap presses it
        active.performClick();
        active.setPressed(false);
        SignedIn.click(page, "Save");
        SignedIn.waitFor(() -> page.isFinishing() ? true : null);
        assertEquals("0", served.post("/api/teapi/dy-biz/M_CUSTOMER/L_CUSTOMER_LIST", "{\"kx_customer\":{\"name\":\"Dock Bakery\"}}")
                .getAsJsonObject("resp_data").getAsJsonArray("kx_customer").get(0).getAsJsonObject().get("active").getAsString());
        served.server.stop(0);
    }
}
