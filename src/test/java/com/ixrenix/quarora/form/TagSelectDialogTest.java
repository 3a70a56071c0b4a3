package com.ixrenix.quarora.form;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.DialogFragment;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.quarora.tagselect.fragment.TagSelectDialogFragment;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The tag selector's pick dialog: the page's tag tree from the backend, a tag picked in its group's tab and saved shows on the control, and the page saves it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TagSelectDialogTest {
    @Test
    public void tagPickedInDialogIsSaved() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("modules10b_tags").get();
        SignedIn.waitFor(() -> { page.findViewById(R.id.tag_title_setting).performClick(); org.robolectric.shadows.ShadowLooper.idleMainLooper();
            return page.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof TagSelectDialogFragment); });
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof TagSelectDialogFragment).findFirst().get();
        assertTrue(Screens.texts(dialog.getDialog().getWindow().getDecorView()).toString(), Screens.texts(dialog.getDialog().getWindow().getDecorView()).contains("门店等级"));
        SignedIn.click(dialog.getDialog().getWindow().getDecorView(), "社区店");
        dialog.getDialog().findViewById(R.id.btn_save).performClick();
        assertTrue(SignedIn.waitFor(page, "社区店"));
        SignedIn.click(page, "Save");
        SignedIn.waitFor(() -> served.post("/api/teapi/dy-biz/M_STORETAGGED/L_STORETAGGED_LIST", "{\"kx_storetagged\":{}}").toString().contains("G1B"));
        served.server.stop(0);
    }
}
