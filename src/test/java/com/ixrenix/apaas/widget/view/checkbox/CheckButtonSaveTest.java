package com.ixrenix.apaas.widget.view.checkbox;

import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The check button of a served page (widgets11b_check): a tap on its row ticks it, and the page saves its check value. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CheckButtonSaveTest {
    @Test
    public void aTickedCheckButtonIsSavedWithItsCheckValue() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets11b_check").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Call ahead"));
        SignedIn.click(page, "Call ahead");
        assertTrue(((CheckBox) page.findViewById(R.id.formview_checkbox_cb)).isChecked());
        SignedIn.click(page, "Save");
        String saved = SignedIn.waitFor(() -> {
            var rows = served.post("/api/teapi/dy-biz/M_W11B_PLAN/L_W11B_PLAN_LIST", "{\"kx_w11bplan\":{}}").getAsJsonObject("resp_data").getAsJsonArray("kx_w11bplan");
            return rows.isEmpty() ? null : rows.get(0).toString();
        });
        assertTrue(saved, saved.contains("\"callahead\":\"Y\""));
        served.server.stop(0);
    }
}
