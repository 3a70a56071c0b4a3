package ixrenix.quarora.workreports;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.function.Supplier;

import ixrenix.quarora.workreports.adapter.WorkReportRecyclerViewAdapter;
import ixrenix.quarora.workreports.model.WorkReportModel;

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
}
