package com.ixrenix.apaas.widget.filter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.view.filter.FormFilterScanView;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A list page's filter with an advanced condition (widgets13_advanced): the code typed in the advanced search window, confirmed, reloads the list narrowed to it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdvancedSearchListTest {
    @Test
    public void theAdvancedConditionNarrowsTheList() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets13_advanced").get();
        assertTrue(SignedIn.waitFor(page, "Harbor Foods"));
        Screens.find(page.getWindow().getDecorView(), FormFilterScanView.class).performClick(); // the filter bar, which holds only the advanced condition
        SignedIn.pump();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) window.getContentView().findViewById(R.id.form_text_input_view)).getText().append("C002"); // typed
        View ok = window.getContentView().findViewById(R.id.filter_window_ok); // confirmed by its word
        assertTrue(ok.isShown() && ok.getWidth() > 0 && ok.getHeight() > 0);
        SignedIn.click(window.getContentView(), "确定");
        SignedIn.waitFor(() -> !String.valueOf(SignedIn.texts(page)).contains("Harbor Foods"));
        assertTrue(String.valueOf(SignedIn.texts(page)).contains("Hill Market"));
        served.server.stop(0);
    }
}
