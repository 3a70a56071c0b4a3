package com.ixrenix.quarora.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.viewpager.widget.ViewPager;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.quarora.form.model.entity.AttenceEntity;
import com.ixrenix.quarora.form.view.AttenceView;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The attendance control of a day with two periods (page qcontrols13_attendance_periods): the second period's tab, picked, loads that period's signs from the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AttendanceSecondPeriodTest {
    @Test
    public void secondPeriodsTabShowsItsSign() throws Exception {
        SignedIn served = new SignedIn();
        served.post("/api/teapi/dy-biz/M_KQ_SIGN/L_KQ_SIGN_SAVE", "{\"kx_kq_signrecord\":{\"userid\":\"U100001\",\"timesegmentid\":\"TS13B\",\"signtype\":\"0\",\"latlng\":\"{}\",\"signdatetime\":\"2026-12-18 12:58:00\"}}");
        served.loadBasicData();
        ActivityController<FormPageActivity2> opened = served.openPage("qcontrols13_attendance_periods");
        FormPageActivity2 page = opened.get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "13:00-17:00"));
        assertFalse(SignedIn.texts(page).toString().contains("12:58:00"));
        SignedIn.click(page, "13:00-17:00");
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "签到, 2026-12-18 12:58:00"));
        opened.pause().stop().destroy(); // the page left: its control drops the location state it keeps
        served.server.stop(0);
    }

    /** After a sign, a refresh that adds a period and the user turned to it, then a refresh back to the two periods: the first period is shown again. */
    @Test
    @SuppressWarnings("unchecked")
    public void aPeriodDroppedAfterOneAddedTurnsBackToTheFirst() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        ActivityController<FormPageActivity2> opened = served.openPage("qcontrols13_attendance_periods");
        FormPageActivity2 page = opened.get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "13:00-17:00"));
        AttenceView view = Screens.find(page.getWindow().getDecorView(), AttenceView.class);
        Field shown = AttenceView.class.getDeclaredField("entityList");
        shown.setAccessible(true);
        List<AttenceEntity> two = new ArrayList<>((List<AttenceEntity>) shown.get(view));
        List<AttenceEntity> three = new ArrayList<>(two);
        three.add(two.get(1));
        view.setCallBack(true); // as after a sign: the next refreshes come back through the callback
        view.refresh(new FormViewData<>(three));
        ViewPager pager = view.findViewById(R.id.attence_viewpager);
        pager.setCurrentItem(2);
        view.refresh(new FormViewData<>(two));
        assertEquals(0, pager.getCurrentItem());
        opened.pause().stop().destroy();
        served.server.stop(0);
    }
}
