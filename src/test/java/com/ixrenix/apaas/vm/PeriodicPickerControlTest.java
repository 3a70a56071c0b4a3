package com.ixrenix.apaas.vm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.NumberPicker;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The period picker on a served page (vm13_periodic): a new minute picked in its dialog is handed to the page, whose value-change handler shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PeriodicPickerControlTest {
    @Test
    public void thePickedTimeIsHandedToThePage() throws Exception {
        SignedIn served = SignedIn.withBasicData();
        FormPageActivity2 page = served.openPage("vm13_periodic").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Call time"));
        page.findViewById(R.id.periodic_picker_content_text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker minute = dialog.findViewById(R.id.periodic_picker_minute);
        shadowOf(minute).getOnValueChangeListener().onValueChange(minute, 5, 30);
        dialog.findViewById(R.id.periodic_ok_btn).performClick();
        assertTrue(SignedIn.waitFor(() -> SignedIn.texts(page).contains("8:30"))); // the text control, not the picker's own 每天8:30
    }
}
