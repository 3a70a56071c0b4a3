package com.ixrenix.quarora.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Finger;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

/** Writing a daily report on a served page: the template's plan and the last recipients load, the typed summary is submitted to the backend for them and shows in the sent list under the writer; on a 360x640 dp screen its 所属时间 shows the day, its clear icon clears the day, and its icons open the day picker (the day before, then the day after), and the summary and plan fields show what is typed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WriteWorkReportTest {
    /** 提交 touched as a finger does: the user is told the report was sent and leaves the page, so the report is sent and listed once. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void dailyReportReachesTheBackend() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("workreport_write").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "王经理-华东分公司"));
        ((EditText) page.findViewById(R.id.summary_text)).setText("走访三家门店");
        Finger.tap(page.findViewById(R.id.workreport_submit));
        assertTrue(SignedIn.waitFor(() -> "Daily report sent".equals(ShadowToast.getTextOfLatestToast()) && page.isFinishing()));
        String sent = served.post("/api/teapi/dy-biz/M_WORKREPORT/L_WR_LIST", "{\"kx_workreport\":{\"sendUserList\":\"U200\"}}").toString();
        assertEquals(sent, 1, sent.split("走访三家门店", -1).length - 1);
        assertFalse(sent, sent.contains("\"workreportid\":\"\"")); // the new report has the id the list opens it by
        FormPageActivity2 mine = served.openPage("workreport_sent").get(); // listed under the writer's name and organization, filled on save from the session
        SignedIn.waitFor(mine, "拜访华联超市");
        androidx.recyclerview.widget.RecyclerView list = Screens.find(mine.getWindow().getDecorView(), androidx.recyclerview.widget.RecyclerView.class);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(SignedIn.texts(mine).toString(), SignedIn.waitFor(mine, "走访三家门店") && SignedIn.texts(mine).containsAll(java.util.List.of("Alice Chen", "East Sales")));
        served.server.stop(0);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void dateArrowsPickTheDayBeforeAndAfter() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("workreport_write").get();
        assertTrue(SignedIn.waitFor(page, "王经理-华东分公司"));
        View date = page.findViewById(R.id.writereport_date);
        TextView shown = date.findViewById(R.id.formview_datepicker_content);
        assertTrue(Screens.onScreen(shown) && SignedIn.texts(page).contains("所属时间："));
        LocalDate day = LocalDate.parse(shown.getText());
        Finger.tap(date.findViewById(R.id.formview_datepicker_back)); // beside a set day it shows the clear icon
        assertEquals("", shown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the icon's tap debounce
        pickFrom(date.findViewById(R.id.formview_datepicker_back), day.minusDays(1));
        assertEquals(day.minusDays(1).toString(), shown.getText().toString());
        pickFrom(date.findViewById(R.id.formview_datepicker_front), day.plusDays(1));
        assertEquals(day.plusDays(1).toString(), shown.getText().toString());
        for (int field : new int[]{R.id.summary_text, R.id.plan_text}) {
            EditText typed = page.findViewById(field);
            typed.setText("走访城东三家门店并补齐陈列");
            assertTrue(Screens.onScreen(typed) && typed.getWidth() - typed.getTotalPaddingLeft() - typed.getTotalPaddingRight() > typed.getPaint().measureText("走访城东三家门店并补齐陈列"));
        }
        served.server.stop(0);
    }

    /** The arrow tapped as a finger does, and the day set and confirmed in the day picker that it opens. */
    private static void pickFrom(View arrow, LocalDate day) throws Exception {
        Finger.tap(arrow);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        Screens.find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SignedIn.pump();
    }
}
