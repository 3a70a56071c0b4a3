package com.ixrenix.apaas.widget.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.widget.date.DatePickerTest;
import com.ixrenix.apaas.widget.view.input.AreaEditText;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The text area of the served customer form (Remark, up to 200 characters): its counter follows the typed text, which is saved with the customer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TextAreaSaveTest {
    @Test
    public void theTypedRemarkIsCountedAndSaved() throws Exception {
        SignedIn served = new SignedIn();
        FormPageActivity2 page = DatePickerTest.customerForm(served, "Remark", "Quay Grocer");
        Screens.find(page.getWindow().getDecorView(), AreaEditText.class).getText().append("Back door delivery");
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "18/200"));
        SignedIn.click(page, "Save");
        SignedIn.waitFor(() -> page.isFinishing() ? true : null);
        assertEquals("Back door delivery", served.post("/api/teapi/dy-biz/M_CUSTOMER/L_CUSTOMER_LIST", "{\"kx_customer\":{\"name\":\"Quay Grocer\"}}")
                .getAsJsonObject("resp_data").getAsJsonArray("kx_customer").get(0).getAsJsonObject().get("remark").getAsString());
        served.server.stop(0);
    }
}
