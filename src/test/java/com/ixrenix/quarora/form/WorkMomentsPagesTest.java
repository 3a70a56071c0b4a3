package com.ixrenix.quarora.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Work moments scrolled to the end of a tab: a paged tab (five a page) adds the next page; a tab the backend answers whole is not loaded again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WorkMomentsPagesTest {
    @Test
    public void scrolledToTheEndLoadsTheNextPage() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        served.post("/api/teapi/dy-biz/M_QC14_GZQDIM/L_QC14_GZQDIM_SAVE", "{\"kx_gzq_dimindividuation\":{\"dimensionid\":\"qc14\",\"dimensionname\":\"巡店\"}}");
        FormPageActivity2 page = served.openPage("qcontrols14_moments").get();
        XRecyclerView list = SignedIn.waitFor(() -> Screens.find(page.getWindow().getDecorView(), XRecyclerView.class));
        SignedIn.waitFor(() -> list.getAdapter().getItemCount() == 5);
        list.scrollToPosition(4);
        SignedIn.pump();
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        SignedIn.waitFor(() -> list.getAdapter().getItemCount() == 7);
        list.scrollToPosition(6);
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "巡店记录7"));
        served.server.stop(0);
    }

    @Test
    public void aTabAnsweredWholeIsNotLoadedAgain() throws Exception {
        SignedIn served = new SignedIn();
        FormPageActivity2 page = WorkMomentCommentTest.open(served, "work_moments");
        XRecyclerView list = Screens.find(page.getWindow().getDecorView(), XRecyclerView.class);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        SignedIn.waitFor(() -> !"正在加载...".contentEquals(((TextView) list.getFootView()).getText()));
        assertEquals(1, list.getAdapter().getItemCount());
        served.server.stop(0);
    }
}
