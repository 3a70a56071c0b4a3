package com.ixrenix.apaas.vm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A paged list of a served page: the backend gives the first page (one customer); scrolled to its end, the list asks for the next page and shows its customer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PagedListTest {
    @Test
    public void scrolledToTheEndLoadsTheNextPage() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("customer_pages").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Harbor Foods"));
        assertFalse(SignedIn.texts(page).contains("Hill Market"));
        Screens.find(page.getWindow().getDecorView(), XRecyclerView.class).onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Hill Market"));
        served.server.stop(0);
    }

    /** A list with its own onloadmore handler (page vm15_more): the scroll to the end runs that handler, not onload's, and its next page comes in. */
    @Test
    public void scrolledToTheEndRunsTheLoadMoreHandler() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        org.robolectric.android.controller.ActivityController<FormPageActivity2> opened = served.openPage("vm15_more");
        FormPageActivity2 page = opened.get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Harbor Foods"));
        assertFalse(SignedIn.texts(page).contains("Next page asked"));
        Screens.find(page.getWindow().getDecorView(), XRecyclerView.class).onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Next page asked"));
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Hill Market"));
        opened.pause().stop().destroy();
        served.server.stop(0);
    }
}
