package ixrenix.quarora.workreports;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.google.android.material.tabs.TabLayout;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.quarora.form.RecipientPickTest;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.SignedIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import ixrenix.quarora.workreports.recipient.activity.RecipientActivity;

/** The recipient picker's organization tab: a department tapped opens its level, whose person ticked comes back into the control. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecipientOrganTest {
    @Test
    public void personTickedInHisDepartmentComesBack() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("modules12_recipients").get();
        RecipientActivity pick = RecipientPickTest.openPick(page);
        SignedIn.waitFor(pick, "陈晨");
        ((TabLayout) pick.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        ViewFlipper levels = pick.findViewById(R.id.viewFlipper);
        row(levels, "华南销售部").findViewById(R.id.contact_item).performClick();
        row(levels, "陈晨 - 业务员").findViewById(R.id.item_selct).performClick();
        pick.findViewById(R.id.tv_ok).performClick();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "陈晨"));
        served.server.stop(0);
    }

    /** The row with the text in the right-hand list of the level shown. */
    private static View row(ViewFlipper levels, String text) {
        ShadowLooper.idleMainLooper();
        ListView list = levels.getCurrentView().findViewById(R.id.organstruct_right);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.contentEquals(((TextView) row.findViewById(R.id.item_content)).getText())) return row;
        }
        throw new AssertionError(text + " not listed");
    }
}
