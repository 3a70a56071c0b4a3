package com.ixrenix.apaas.widget.filter;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.smartsfa.Finger;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A list page's grid filter (widgets13_grid), on a 360x640 dp screen: the option tapped in its grid, confirmed by a tap on its 搜索 button, reloads the list narrowed to it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class GridFilterTest {
    @Test
    public void theTappedOptionNarrowsTheList() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets13_grid").get();
        assertTrue(SignedIn.waitFor(page, "Harbor Foods"));
        View option = SignedIn.find(page.getWindow().getDecorView(), "Level B"), search = page.findViewById(R.id.form_filter_inner_search_btn);
        while (!option.hasOnClickListeners()) option = (View) option.getParent(); // the option as a tap takes it
        View word = SignedIn.find(search, "搜索");
        assertTrue(Screens.onScreen(option) && Screens.onScreen(search) && Screens.onScreen(word));
        Finger.tap(option);
        Finger.tap(search);
        SignedIn.waitFor(() -> !String.valueOf(SignedIn.texts(page)).contains("Harbor Foods"));
        assertTrue(String.valueOf(SignedIn.texts(page)).contains("Hill Market"));
        served.server.stop(0);
    }
}
