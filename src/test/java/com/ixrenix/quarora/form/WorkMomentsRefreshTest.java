package com.ixrenix.quarora.form;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.Finger;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The work moments control pulled down, or its 刷新 button touched: the store tab fetches its moments again and shows the one a colleague posted since the page opened. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WorkMomentsRefreshTest {
    @Test
    public void pullShowsTheNewMoment() throws Exception {
        SignedIn served = new SignedIn();
        FormPageActivity2 page = WorkMomentCommentTest.open(served, "work_moments");
        colleaguePosts(served, page);
        XRecyclerView list = list(page.getWindow().getDecorView());
        list.refresh();
        SignedIn.waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.scrollToPosition(1); // below the first moment
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "好德便利堆头已补货"));
        served.server.stop(0);
    }

    /** On a 360x640 dp screen, the tab's 刷新 button above the list, touched, fetches the moments again. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void refreshButtonShowsTheNewMoment() throws Exception {
        SignedIn served = new SignedIn();
        FormPageActivity2 page = WorkMomentCommentTest.open(served, "work_moments");
        colleaguePosts(served, page);
        XRecyclerView list = list(page.getWindow().getDecorView());
        Finger.tap(((View) list.getParent()).findViewById(R.id.tipRefreshButton));
        SignedIn.waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.scrollToPosition(1); // below the first moment
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "好德便利堆头已补货"));
        served.server.stop(0);
    }

    /** A colleague posts a store moment after the page opened. */
    private static void colleaguePosts(SignedIn served, FormPageActivity2 page) throws Exception {
        served.post("/api/teapi/dy-biz/M_QC13_GZQ/L_QC13_GZQ_SAVE", "{\"kx_gzq_content\":{\"contentid\":\"C13\",\"dimensionid\":\"store\",\"wordcontent\":\"好德便利堆头已补货\","
                + "\"publishtime\":\"1765940400000\",\"isown\":\"0\",\"islike\":\"0\",\"iscollect\":\"0\",\"likeobj\":\"[]\",\"photocontent\":\"[]\","
                + "\"authorinfo\":\"{\\\"membername\\\":\\\"Carl Wu\\\",\\\"headportrait\\\":\\\"[]\\\"}\",\"commentlist\":\"[]\"}}");
        assertFalse(SignedIn.texts(page).toString().contains("好德便利堆头已补货"));
    }

    /** The moments list of the tab shown. */
    private static XRecyclerView list(View v) {
        if (v instanceof XRecyclerView && Screens.texts(v).toString().contains("城东便利店新品陈列完成")) return (XRecyclerView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            XRecyclerView found = list(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
