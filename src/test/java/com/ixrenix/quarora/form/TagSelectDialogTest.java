package com.ixrenix.quarora.form;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import android.view.View;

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

/** The tag selector's pick dialog, opened from the control's setting icon: the page's tag tree from the backend, a tag picked and the dialog closed leaves the control as it was, a tag picked in its group's tab and saved (保存) shows on the control, and the page saves it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TagSelectDialogTest {
    @Test
    public void tagPickedInDialogIsSaved() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("modules10b_tags").get();
        View dialog = openDialog(page);
        assertTrue(Screens.texts(dialog).toString(), Screens.texts(dialog).contains("门店等级"));
        SignedIn.click(dialog, "旗舰店"); // closed unsaved: the pick is dropped
        shown(dialog.findViewById(R.id.btn_dialog_close)).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertFalse(page.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof TagSelectDialogFragment));
        assertFalse(SignedIn.texts(page).contains("旗舰店"));
        dialog = openDialog(page);
        SignedIn.click(dialog, "社区店");
        SignedIn.click(shown(dialog.findViewById(R.id.btn_save)), "保存");
        assertTrue(SignedIn.waitFor(page, "社区店"));
        SignedIn.click(page, "Save");
        SignedIn.waitFor(() -> served.post("/api/teapi/dy-biz/M_STORETAGGED/L_STORETAGGED_LIST", "{\"kx_storetagged\":{}}").toString().contains("G1B"));
        served.server.stop(0);
    }

    /** A tag picked and then tapped in the dialog's row of picked tags leaves the pick: only the other tag comes back. */
    @Test
    public void tagTappedInPickedRowIsDropped() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("modules10b_tags").get();
        View dialog = openDialog(page);
        SignedIn.click(dialog, "旗舰店");
        SignedIn.click(dialog, "社区店");
        SignedIn.click(dialog.findViewById(R.id.selectedLayout), "旗舰店");
        dialog.findViewById(R.id.btn_save).performClick();
        assertTrue(SignedIn.waitFor(page, "社区店"));
        assertFalse(SignedIn.texts(page).contains("旗舰店"));
        served.server.stop(0);
    }

    /** A tag picked in its group's tab and tapped there again stays picked, as the dialog's row of picked tags keeps it (only that row drops a tag): the tab shows it picked and the save brings it back. */
    @Test
    public void tagTappedAgainInItsTabStaysPicked() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("modules10b_tags").get();
        View dialog = openDialog(page);
        View tab = dialog.findViewById(R.id.viewpager);
        SignedIn.click(tab, "旗舰店");
        SignedIn.click(tab, "旗舰店");
        assertTrue(tagIn(tab, "旗舰店").isSelected());
        dialog.findViewById(R.id.btn_save).performClick();
        assertTrue(SignedIn.waitFor(page, "旗舰店"));
        served.server.stop(0);
    }

    /** The shown tag with the text under root. */
    private static View tagIn(View root, String text) {
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) return root;
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            View found = tagIn(((android.view.ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The control as a user finds it: shown, laid out at some size, an image of some size. */
    private static View shown(View v) {
        assertTrue(v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        assertTrue(!(v instanceof android.widget.ImageView) || ((android.widget.ImageView) v).getDrawable().getIntrinsicWidth() > 0);
        return v;
    }

    /** The pick dialog that the control's setting icon opens, once the tag tree has loaded: its window's view. */
    private static View openDialog(FormPageActivity2 page) throws Exception {
        SignedIn.waitFor(() -> page.findViewById(R.id.tag_title_setting).getWidth() > 0);
        shown(page.findViewById(R.id.tag_title_setting));
        SignedIn.waitFor(() -> { page.findViewById(R.id.tag_title_setting).performClick(); org.robolectric.shadows.ShadowLooper.idleMainLooper();
            return page.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof TagSelectDialogFragment); });
        return ((DialogFragment) page.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof TagSelectDialogFragment).findFirst().get()).getDialog().getWindow().getDecorView();
    }
}
