package ixrenix.quarora.workreports;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.quarora.form.RecipientPickTest;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import ixrenix.quarora.workreports.recipient.activity.RecipientActivity;

/** Writing a weekly report on a served page (a 360x640 dp screen): 所属时间 shows the week; the pick screen that the write control opens comes with the last report's recipient ticked, the one picked there joins it (the names readable on their ground), and the report reaches the backend as weekly, for the week's range and both recipients. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class WeeklyReportTest {
    @Test
    public void weeklyReportGoesToThePickedRecipient() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("modules13_weekly").get();
        TextView week = SignedIn.<View>waitFor(() -> page.findViewById(R.id.writereport_week)).findViewById(R.id.formview_datepicker_content); // 所属时间's week: its first and last day
        assertTrue(SignedIn.waitFor(() -> Screens.onScreen(week) && week.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d~\\d{4}-\\d\\d-\\d\\d")));
        RecipientActivity pick = openPick(page).get();
        SignedIn.waitFor(pick, "李娜");
        RecipientPickTest.tick(pick, "李娜");
        pick.findViewById(R.id.tv_ok).performClick();
        TextView names = page.findViewById(R.id.selected_recipient);
        assertTrue(SignedIn.waitFor(() -> "李娜-主管,王经理-经理".contentEquals(names.getText())));
        assertTrue(Screens.contrast(names) + "", Screens.contrast(names) >= 4.5); // the names read on their ground
        ((EditText) page.findViewById(R.id.summary_text)).setText("本周完成五家门店陈列");
        page.findViewById(R.id.workreport_submit).performClick();
        String sent = SignedIn.waitFor(() -> {
            String list = served.post("/api/teapi/dy-biz/M_WORKREPORT/L_WR_LIST", "{\"kx_workreport\":{\"workreporttype\":\"2\"}}").toString();
            return list.contains("本周完成五家门店陈列") ? list : null;
        });
        assertTrue(sent, sent.contains("\"sendUserList\":\"U201,U200\"") && sent.matches(".*\"timerange\":\"\\d{4}-\\d\\d-\\d\\d~\\d{4}-\\d\\d-\\d\\d\".*"));
        served.server.stop(0);
    }

    /** The pick screen turned (made again from its saved state): a person ticked joins the chosen names, and the clear button empties them. */
    @Test
    public void pickScreenWorksAfterTurning() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("modules13_weekly").get();
        ActivityController<RecipientActivity> controller = openPick(page);
        SignedIn.waitFor(controller.get(), "李娜");
        RecipientActivity pick = controller.recreate().get();
        SignedIn.waitFor(pick, "李娜");
        RecipientPickTest.tick(pick, "李娜");
        assertTrue(SignedIn.texts(pick).toString(), SignedIn.waitFor(pick, "李娜-主管"));
        pick.findViewById(R.id.tv_cancel).performClick();
        assertTrue(SignedIn.texts(pick).toString(), SignedIn.waitFor(pick, "暂未选择人员"));
        served.server.stop(0);
    }

    /** The pick screen that the write control's recipient row opens once the template and last recipients are in. */
    private static ActivityController<RecipientActivity> openPick(FormPageActivity2 page) throws Exception {
        SignedIn.waitFor(() -> ((TextView) page.findViewById(R.id.selected_recipient)).length() > 0);
        View row = page.findViewById(R.id.recipient); // the row that takes the tap, its label in it
        assertTrue(row.isShown() && row.getWidth() > 0 && row.getHeight() > 0 && Screens.texts(row).contains("接收人"));
        row.performClick();
        return Robolectric.buildActivity(RecipientActivity.class, SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup();
    }
}
