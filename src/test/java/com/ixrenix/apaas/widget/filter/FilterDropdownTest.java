package com.ixrenix.apaas.widget.filter;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.NumberPicker;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A filter's drop-down: the option chosen reloads the list narrowed to it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilterDropdownTest {
    @Test
    public void chosenOptionNarrowsTheList() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets10_level").get();
        assertTrue(SignedIn.waitFor(page, "Harbor Foods"));
        ((View) page.findViewById(R.id.tv_selectable_content).getParent()).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.drop_down_list_dialog_picker)).setValue(1);
        dialog.findViewById(R.id.drop_down_list_dialog_confirm_button).performClick();
        SignedIn.waitFor(() -> !String.valueOf(SignedIn.texts(page)).contains("Harbor Foods"));
        assertTrue(String.valueOf(SignedIn.texts(page)).contains("Hill Market"));
        served.server.stop(0);
    }
}
