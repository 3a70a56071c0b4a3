package com.ixrenix.quarora.grouplist;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.quarora.grouplist.bean.VisitRecord;
import com.ixrenix.quarora.grouplist.view.GroupListAdapter;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.function.Supplier;

/** A pageable group list on a served page: the visit records come five days at a time, and scrolled to its end the list asks the backend for the next page and adds it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GroupListPagesTest {
    @Test
    public void scrolledToTheEndLoadsTheNextPage() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("modules13_groups").get();
        RecyclerView list = SignedIn.waitFor(() -> page.findViewById(R.id.visit_group_list));
        Supplier<List<VisitRecord>> groups = () -> ((GroupListAdapter) list.getAdapter()).getData();
        SignedIn.waitFor(() -> groups.get().size() == 5);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        SignedIn.waitFor(() -> groups.get().size() == 7);
        assertEquals("门店7", groups.get().get(6).getUserName());
        served.server.stop(0);
    }
}
