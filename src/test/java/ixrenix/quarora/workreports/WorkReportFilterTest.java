package ixrenix.quarora.workreports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.widget.view.date.DateValue;
import com.ixrenix.apaas.widget.view.date.OnDateSelectListener;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;
import java.util.List;
import java.util.function.Supplier;

import ixrenix.quarora.workreports.adapter.WorkReportRecyclerViewAdapter;
import ixrenix.quarora.workreports.model.WorkReportModel;
import ixrenix.quarora.workreports.util.DateUtil;
import ixrenix.quarora.workreports.view.WorkReportView;

/** The received reports list of a served page: the weekly type picked in its filter asks the backend for weekly reports only, so the daily report leaves the list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WorkReportFilterTest {
    @Test
    public void weeklyFilterDropsTheDailyReport() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("modules10_workreport_received").get();
        RecyclerView list = SignedIn.waitFor(() -> page.findViewById(R.id.workreport_content));
        Supplier<List<WorkReportModel>> rows = () -> ((WorkReportRecyclerViewAdapter) list.getAdapter()).getData();
        SignedIn.waitFor(() -> rows.get().size() == 1);
        assertEquals("拜访华联超市，完成陈列检查", rows.get().get(0).getReportSummary()); // a daily report
        ((Spinner) page.findViewById(R.id.type_search)).setSelection(2);
        SignedIn.waitFor(() -> rows.get().isEmpty());
        served.server.stop(0);
    }

    /** A begin day after the picked end day is refused, and the range stays the one the pickers still show. */
    @Test
    public void refusedBeginDayKeepsTheRange() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("modules10_workreport_received").get();
        WorkReportView view = SignedIn.waitFor(() -> Screens.find(page.getWindow().getDecorView(), WorkReportView.class));
        long day = 24 * 60 * 60 * 1000L, today = DateUtil.getCurrentDate(page);
        assertTrue(pick(view, R.id.report_begin_date, today - 3 * day));
        assertTrue(pick(view, R.id.report_end_date, today - 2 * day));
        assertFalse(pick(view, R.id.report_begin_date, today));
        assertEquals(today - 3 * day, (long) ReflectionHelpers.getField(view, "beginTimestamp"));
        served.server.stop(0);
    }

    private static boolean pick(View view, int picker, long day) {
        OnDateSelectListener listener = ReflectionHelpers.getField(view.findViewById(picker), "listener");
        return listener.onDateSelected(0, new DateValue(new Date(day)));
    }
}
