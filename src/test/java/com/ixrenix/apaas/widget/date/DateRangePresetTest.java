package com.ixrenix.apaas.widget.date;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.smartsfa.SignedIn;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The served date range control's preset button: "Last 7 days" fills the range dialog, and confirmed it is the control's text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DateRangePresetTest {
    @Test
    public void presetFillsTheRange() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets8_period").get();
        SignedIn.waitFor(page, "Period");
        page.findViewById(R.id.new_daterange_single).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SignedIn.click(dialog.getWindow().getDecorView(), "Last 7 days");
        dialog.findViewById(R.id.tv_select).performClick();
        Calendar c = Calendar.getInstance();
        String today = String.format("%tF", c);
        c.add(Calendar.DATE, -6);
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, String.format("%tF", c) + " ~ " + today));
        served.server.stop(0);
    }
}
