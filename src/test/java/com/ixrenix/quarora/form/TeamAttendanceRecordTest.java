package com.ixrenix.quarora.form;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The attendance record control with subordinates' signs (page qcontrols13_kq_team): their tab lists them, and its search by name keeps only the one searched. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TeamAttendanceRecordTest {
    @Test
    public void subordinatesTabSearchesByName() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("qcontrols13_kq_team").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Subordinates"));
        SignedIn.click(page, "Subordinates");
        ViewPager pager = Screens.find(page.getWindow().getDecorView(), ViewPager.class);
        assertTrue(SignedIn.waitFor(() -> pager.getCurrentItem() == 1));
        View team = null;
        for (int i = 0; i < pager.getChildCount(); i++) if (Screens.texts(pager.getChildAt(i)).contains("Carl Wu")) team = pager.getChildAt(i);
        assertTrue(Screens.texts(team).toString(), Screens.texts(team).contains("Dana Li") && !Screens.texts(team).contains("Alice Chen"));
        EditText search = Screens.find(team, EditText.class);
        search.setText("Dana");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        SignedIn.pump();
        assertTrue(Screens.texts(team).toString(), Screens.texts(team).contains("Dana Li") && !Screens.texts(team).contains("Carl Wu"));
        served.server.stop(0);
    }
}
