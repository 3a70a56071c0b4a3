package ixrenix.quarora.workreports;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;
import com.ixrenix.quarora.form.RecipientPickTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ixrenix.quarora.workreports.recipient.activity.ConfirmRecipientActivity;
import ixrenix.quarora.workreports.recipient.activity.RecipientActivity;

/** The picker's chosen-names bar opens the confirm screen; a person unticked there and confirmed leaves the picker's choice. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfirmRecipientTest {
    @Test
    public void untickedOnConfirmLeavesTheChoice() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("recipient_pick").get();
        RecipientActivity pick = RecipientPickTest.openPick(page);
        SignedIn.waitFor(pick, "李娜");
        RecipientPickTest.tick(pick, "李娜");
        pick.findViewById(R.id.rl_select_view).performClick();
        ConfirmRecipientActivity confirm = Robolectric.buildActivity(ConfirmRecipientActivity.class,
                SignedIn.waitFor(() -> shadowOf(pick).getNextStartedActivity())).setup().get();
        assertTrue(SignedIn.texts(confirm).toString(), SignedIn.waitFor(confirm, "李娜"));
        Screens.find(confirm.getWindow().getDecorView(), CheckBox.class).performClick();
        SignedIn.click(confirm, "确定");
        assertTrue(SignedIn.texts(pick).toString(), SignedIn.waitFor(pick, "暂未选择人员"));
        served.server.stop(0);
    }
}
