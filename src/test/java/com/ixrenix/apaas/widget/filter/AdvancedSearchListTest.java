package com.ixrenix.apaas.widget.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A list page's filter with only an advanced condition (widgets13_advanced), on a 360x640 dp screen: its 筛选 button opens the advanced search window, the code typed in the condition's field and confirmed reloads the list narrowed to it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class AdvancedSearchListTest {
    @Test
    public void theAdvancedConditionNarrowsTheList() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets13_advanced").get();
        assertTrue(SignedIn.waitFor(page, "Harbor Foods"));
        View filter = SignedIn.find(page.getWindow().getDecorView(), "筛选"); // the filter, which holds only the advanced condition, over the list
        assertTrue(Screens.onScreen(filter));
        int[] at = new int[2];
        filter.getLocationOnScreen(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) // a finger's tap on it, through the page's window
            page.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + filter.getWidth() / 2f, at[1] + filter.getHeight() / 2f, 0));
        SignedIn.pump();
        View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        EditText field = window.findViewById(R.id.form_text_input_view);
        View title = SignedIn.find(window, "Customer code"), ok = window.findViewById(R.id.filter_window_ok);
        assertTrue(Screens.onScreen(title) && Screens.onScreen(field) && Screens.onScreen(ok));
        field.getText().append("C002"); // typed
        SignedIn.click(window, "确定");
        SignedIn.waitFor(() -> !String.valueOf(SignedIn.texts(page)).contains("Harbor Foods"));
        assertTrue(String.valueOf(SignedIn.texts(page)).contains("Hill Market"));
        served.server.stop(0);
    }

    @Test
    public void aWindowClosedWithoutConfirmLeavesTheListNarrowed() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets13_advanced").get();
        assertTrue(SignedIn.waitFor(page, "Harbor Foods"));
        View window = openWindow(page);
        ((EditText) window.findViewById(R.id.form_text_input_view)).getText().append("C002");
        SignedIn.click(window, "确定");
        SignedIn.waitFor(() -> !String.valueOf(SignedIn.texts(page)).contains("Harbor Foods"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the button takes one tap a second
        window = openWindow(page);
        ((EditText) window.findViewById(R.id.form_text_input_view)).getText().clear();
        window.findViewById(R.id.filter_window_root).performClick(); // closed by its backdrop
        assertFalse(SignedIn.waitFor(page, "Harbor Foods"));
        served.server.stop(0);
    }

    private static View openWindow(FormPageActivity2 page) throws Exception {
        View filter = SignedIn.find(page.getWindow().getDecorView(), "筛选");
        int[] at = new int[2];
        filter.getLocationOnScreen(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            page.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + filter.getWidth() / 2f, at[1] + filter.getHeight() / 2f, 0));
        SignedIn.pump();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
