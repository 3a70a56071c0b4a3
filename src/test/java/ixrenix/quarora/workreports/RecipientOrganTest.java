package ixrenix.quarora.workreports;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.google.android.material.tabs.TabLayout;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.quarora.form.RecipientPickTest;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Finger;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import ixrenix.quarora.workreports.recipient.activity.RecipientActivity;

/** The recipient picker's organization tab on a 360x640 dp screen: a department's row tapped as a finger does opens its level, whose person ticked comes back into the control. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-xhdpi")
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
        Finger.tap(row(levels, "华南销售部").findViewById(R.id.contact_item));
        Finger.tap(row(levels, "陈晨 - 业务员").findViewById(R.id.item_selct));
        pick.findViewById(R.id.tv_ok).performClick();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "陈晨"));
        served.server.stop(0);
    }

    /** The row with the text in the right-hand list of the level shown, once it lies on the screen. */
    private static View row(ViewFlipper levels, String text) throws Exception {
        return SignedIn.waitFor(() -> {
            levels.getRootView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))); // a frame drawn, as the screen draws them: the tab's pager scrolls on as it draws
            ListView list = levels.getCurrentView().findViewById(R.id.organstruct_right);
            for (int i = 0; i < list.getChildCount(); i++)
                if (text.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.item_content)).getText()) && Screens.onScreen(list.getChildAt(i))) return list.getChildAt(i);
            return null;
        });
    }
}
