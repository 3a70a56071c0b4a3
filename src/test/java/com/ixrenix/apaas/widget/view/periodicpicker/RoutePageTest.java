package com.ixrenix.apaas.widget.view.periodicpicker;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.NumberPicker;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNumberPicker;

/** The served delivery route page (widgets13_route): its period picker and its select box, each filled by the user and saved with the route. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RoutePageTest {
    private SignedIn served;
    private FormPageActivity2 page;

    @After
    public void stop() {
        served.server.stop(0);
    }

    @Test
    public void aDayAndTimePickedOnTheWheelsIsShownWithTheMonthEndTipAndSaved() throws Exception {
        open();
        page.findViewById(R.id.periodic_picker_content_text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        turn(dialog.findViewById(R.id.periodic_picker_day), 30);
        turn(dialog.findViewById(R.id.periodic_picker_hour), 10);
        turn(dialog.findViewById(R.id.periodic_picker_minute), 5);
        dialog.findViewById(R.id.periodic_ok_btn).performClick();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "每月30号10:05"));
        assertTrue(SignedIn.texts(page).toString(), SignedIn.texts(page).toString().contains("没有30号的月份"));
        String saved = save();
        assertTrue(saved, saved.contains("\"delivery\":\"30 10:05\""));
    }

    @Test
    public void theOptionsTappedInTheSelectBoxAreSaved() throws Exception {
        open();
        SignedIn.click(page, "Shelving");
        SignedIn.click(page, "Stacking");
        String saved = save();
        assertTrue(saved, saved.contains("\"services\":\"shelf|stack\""));
    }

    private void open() throws Exception {
        served = new SignedIn();
        served.loadBasicData();
        page = served.openPage("widgets13_route").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Services"));
    }

    /** The wheel turned to the value, as a finger's scroll ends on it. */
    private static void turn(NumberPicker wheel, int value) {
        int old = wheel.getValue();
        wheel.setValue(value);
        ((ShadowNumberPicker) Shadow.extract(wheel)).getOnValueChangeListener().onValueChange(wheel, old, value);
    }

    private String save() throws Exception {
        SignedIn.click(page, "Save");
        return SignedIn.waitFor(() -> {
            var rows = served.post("/api/teapi/dy-biz/M_W13_ROUTE/L_W13_ROUTE_LIST", "{\"kx_w13route\":{}}").getAsJsonObject("resp_data").getAsJsonArray("kx_w13route");
            return rows.isEmpty() ? null : rows.get(0).toString();
        });
    }
}
