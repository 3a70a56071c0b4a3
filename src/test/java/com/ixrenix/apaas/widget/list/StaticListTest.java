package com.ixrenix.apaas.widget.list;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The static list of a served page: its onload request lists the backend's customers, a tapped row is handed to the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StaticListTest {
    @Test
    public void loadedRowsAndTheTappedOne() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets8_static").get();
        SignedIn.waitFor(page, "Harbor Foods");
        assertEquals("[Pick a store, Picked, Harbor Foods, Hill Market]", SignedIn.texts(page).toString());
        SignedIn.click(page, "Hill Market");
        SignedIn.waitFor(() -> "Hill Market".equals(((EditText) page.findViewById(R.id.form_text_input_view)).getText().toString()));
        served.server.stop(0);
    }
}
