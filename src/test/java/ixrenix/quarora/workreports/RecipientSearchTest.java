package ixrenix.quarora.workreports;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.quarora.form.RecipientPickTest;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.SignedIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import ixrenix.quarora.workreports.recipient.activity.RecipientActivity;

/** The recipient picker's search and select-all: a position typed narrows the staff, select-all ticks the ones found, and only they come back into the control. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecipientSearchTest {
    @Test
    public void foundStaffAllTickedComeBack() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("recipient_pick").get();
        RecipientActivity pick = RecipientPickTest.openPick(page);
        SignedIn.waitFor(pick, "李娜");
        ((EditText) pick.findViewById(R.id.contact_namesearch)).setText("经理");
        SignedIn.pump();
        pick.findViewById(R.id.selected_all).performClick();
        pick.findViewById(R.id.tv_ok).performClick();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "王经理"));
        assertFalse(SignedIn.texts(page).toString().contains("李娜"));
        served.server.stop(0);
    }
}
