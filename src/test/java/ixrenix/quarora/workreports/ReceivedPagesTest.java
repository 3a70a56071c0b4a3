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

import java.util.List;
import java.util.function.Supplier;

import ixrenix.quarora.workreports.model.WorkReportModel;

/** The received reports list of a served page comes 20 reports at a time: scrolled to its end, it asks the backend for the next page and adds its reports. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReceivedPagesTest {
    @Test
    public void scrolledToTheEndLoadsTheNextPage() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("modules13_pages").get();
        RecyclerView list = SignedIn.waitFor(() -> page.findViewById(R.id.workreport_content));
        Supplier<List<WorkReportModel>> rows = ReceivedSearchTest.loaded(page)::getData;
        SignedIn.waitFor(() -> rows.get().size() == 20);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        SignedIn.waitFor(() -> rows.get().size() == 22);
        assertEquals("门店日报 22", rows.get().get(21).getReportSummary());
        served.server.stop(0);
    }

    /** A name searched after the next page reloads the first 20 reports; scrolled to the end again, the list asks for page 1 (not 2) and shows all 22. */
    @Test
    public void aSearchAfterTheNextPageStartsPagingAgain() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("modules13_pages").get();
        RecyclerView list = SignedIn.waitFor(() -> page.findViewById(R.id.workreport_content));
        Supplier<List<WorkReportModel>> rows = ReceivedSearchTest.loaded(page)::getData;
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        SignedIn.waitFor(() -> rows.get().size() == 22);
        List<WorkReportModel> before = rows.get();
        EditText search = page.findViewById(R.id.name_search);
        search.setText("李娜");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SignedIn.waitFor(() -> rows.get() != before);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        SignedIn.waitFor(() -> rows.get().size() == 22);
        assertEquals("门店日报 22", rows.get().get(21).getReportSummary());
        served.server.stop(0);
    }
}
