package com.ixrenix.apaas.widget.filter;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.DatePicker;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A filter's date picker (page widgets11b_dayfilter): the day picked reloads the list narrowed to it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilterDateTest {
    @Test
    public void pickedDayNarrowsTheList() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets11b_dayfilter").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Pier Kiosk"));
        page.findViewById(R.id.formview_datepicker_content).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Screens.find(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(2026, 2, 15);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SignedIn.waitFor(() -> !String.valueOf(SignedIn.texts(page)).contains("Pier Kiosk"));
        assertTrue(SignedIn.texts(page).toString(), SignedIn.texts(page).contains("Mill Deli"));
        served.server.stop(0);
    }
}
