package com.ixrenix.apaas.widget.filter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A filter's folded sort: its button opens the sort window, and a sort chosen there reloads the list in that order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FoldedSortTest {
    @Test
    public void sortChosenInTheWindowOrdersTheList() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets10_sort").get();
        assertTrue(SignedIn.waitFor(page, "Hill Market"));
        View sort = page.findViewById(R.id.form_filter_sort_title);
        while (!sort.hasOnClickListeners()) sort = (View) sort.getParent();
        sort.performClick();
        SignedIn.pump();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        SignedIn.click(window.getContentView(), "By name"); // ascending, as the records come
        SignedIn.click(window.getContentView(), "By name"); // descending
        SignedIn.waitFor(() -> String.valueOf(SignedIn.texts(page)).matches(".*Hill Market.*Harbor Foods.*"));
        served.server.stop(0);
    }
}
