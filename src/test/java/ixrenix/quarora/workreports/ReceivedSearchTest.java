package ixrenix.quarora.workreports;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.Supplier;

import ixrenix.quarora.workreports.adapter.WorkReportRecyclerViewAdapter;
import ixrenix.quarora.workreports.model.WorkReportModel;

/** The received reports list of a served page: a sender's name typed in its search box and searched asks the backend for that sender's reports only. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReceivedSearchTest {
    @Test
    public void senderSearchKeepsTheirReports() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("modules13_received").get();
        Supplier<List<WorkReportModel>> rows = loaded(page)::getData;
        SignedIn.waitFor(() -> rows.get().size() == 2);
        EditText search = page.findViewById(R.id.name_search);
        search.setText("李娜");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SignedIn.waitFor(() -> rows.get().size() == 1);
        assertEquals("走访好德便利三家门店", rows.get().get(0).getReportSummary());
        served.server.stop(0);
    }

    /** The received list's adapter once its first loads are in: the page's, and the one that the type filter's first selection runs (its list then unchanged for a while). */
    static WorkReportRecyclerViewAdapter loaded(FormPageActivity2 page) throws Exception {
        RecyclerView list = SignedIn.waitFor(() -> page.findViewById(R.id.workreport_content));
        SignedIn.waitFor(() -> Integer.valueOf(0).equals(ReflectionHelpers.getField(page.findViewById(R.id.type_search), "mOldSelectedPosition")));
        WorkReportRecyclerViewAdapter adapter = (WorkReportRecyclerViewAdapter) list.getAdapter();
        Object[] last = {null};
        int[] same = {0};
        SignedIn.waitFor(() -> {
            same[0] = adapter.getData() == last[0] && !adapter.getData().isEmpty() ? same[0] + 1 : 0;
            last[0] = adapter.getData();
            return same[0] >= 5;
        });
        return adapter;
    }
}
