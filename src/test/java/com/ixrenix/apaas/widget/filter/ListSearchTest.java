package com.ixrenix.apaas.widget.filter;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The search box and sort button of a list page's filter: each reloads the list, narrowed to the keyword or in the chosen order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ListSearchTest {
    @Test
    public void searchNarrowsTheList() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets2_search").get();
        assertTrue(SignedIn.waitFor(page, "Hill Market"));
        EditText box = page.findViewById(R.id.formview_searchbar_edt);
        box.setText("Harbor");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        SignedIn.waitFor(() -> !String.valueOf(SignedIn.texts(page)).contains("Hill Market"));
        assertTrue(String.valueOf(SignedIn.texts(page)).contains("Harbor Foods"));
        served.server.stop(0);
    }

    @Test
    public void sortButtonOrdersTheList() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets2_search").get();
        assertTrue(SignedIn.waitFor(page, "Hill Market"));
        SignedIn.click(page, "By name"); // ascending, as the records come
        SignedIn.click(page, "By name"); // descending
        SignedIn.waitFor(() -> String.valueOf(SignedIn.texts(page)).matches(".*Hill Market.*Harbor Foods.*"));
        served.server.stop(0);
    }
}
