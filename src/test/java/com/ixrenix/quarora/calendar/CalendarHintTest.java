package com.ixrenix.quarora.calendar;

import static org.junit.Assert.assertTrue;

import android.view.View;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.quarora.widget_master.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The calendar control's hints: the page's planned visits, loaded from the backend, move the month to their day and mark it with the hint's text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CalendarHintTest {
    @Test
    public void plannedDayIsMarked() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("modules12_calendar_hints").get();
        View month = SignedIn.waitFor(() -> page.findViewById(R.id.monthViewPager));
        assertTrue(SignedIn.waitFor(() -> {
            View root = month.getRootView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, 1080, root.getMeasuredHeight());
            return Screens.texts(month).contains("20\n拜访");
        }));
        served.server.stop(0);
    }
}
