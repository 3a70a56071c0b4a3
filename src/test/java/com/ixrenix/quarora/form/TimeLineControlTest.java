package com.ixrenix.quarora.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.quarora.timeline.view.FormTimeLineItemView;
import com.ixrenix.quarora.timeline.view.TimeLineView;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The time line control of a served page: the day's sign-in and visit from the backend show as rows with their details. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimeLineControlTest {
    /** On a 360x640 dp screen each row shows its icon and, beside it, its name, details (the sign's status as a word) and distance, each readable and none over another. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void daysTrackShowsAsRows() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("timeline").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "城东便利店"));
        assertTrue(SignedIn.texts(page).toString(), SignedIn.texts(page).toString().contains("北京市东城区正义路2号"));
        TimeLineView<?> line = Screens.find(page.getWindow().getDecorView(), TimeLineView.class);
        Screens.save(page, "TimeLineControlTest");
        assertEquals("[]", Screens.unreadable(line).toString());
        for (String word : new String[]{"上班签到", "正常", "定位:", "备注:", "0km", "拜访", "陈列检查", "订单", "城东便利店", "在店时长: 35 分钟", "1.2km"}) {
            View shown = SignedIn.find(line, word), row = shown;
            while (!(row instanceof FormTimeLineItemView)) row = (View) row.getParent();
            View icon = row.findViewById(R.id.icon_line);
            int[] a = new int[2], b = new int[2];
            icon.getLocationOnScreen(a);
            shown.getLocationOnScreen(b);
            assertTrue(word, Screens.onScreen(icon) && Screens.onScreen(shown) && b[0] >= a[0] + icon.getWidth()); // beside its row's icon
        }
        served.server.stop(0);
    }
}
