package com.ixrenix.apaas.widget.normallist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The customer list (refreshable): a customer added on the backend after the list opened shows once the user pulls the list to refresh; its rows' divider space. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ListRefreshTest {
    @Test
    public void aPullReloadsTheList() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("customer_list").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Harbor Foods"));
        served.post("/api/teapi/dy-biz/M_CUSTOMER/L_CUSTOMER_SAVE", "{\"kx_customer\":{\"name\":\"Pier Deli\"}}"); // added elsewhere meanwhile
        SignedIn.pump();
        assertFalse(SignedIn.texts(page).contains("Pier Deli"));
        Screens.find(page.getWindow().getDecorView(), XRecyclerView.class).refresh(); // pulled down
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Pier Deli"));
        served.server.stop(0);
    }

    /** The customer list, a vertical one, keeps the space for its divider below each row, where the divider is drawn, and none beside it. */
    @Test
    public void eachRowHasItsDividerSpaceBelowIt() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("customer_list").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Harbor Foods"));
        XRecyclerView list = Screens.find(page.getWindow().getDecorView(), XRecyclerView.class);
        View row = SignedIn.find(list, "Harbor Foods");
        while (row.getParent() != list) row = (View) row.getParent();
        int divider = ContextCompat.getDrawable(page, R.drawable.formlistview_divider).getIntrinsicHeight();
        assertEquals(divider, list.getLayoutManager().getBottomDecorationHeight(row));
        assertEquals(0, list.getLayoutManager().getRightDecorationWidth(row));
        served.server.stop(0);
    }
}
