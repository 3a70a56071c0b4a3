package com.ixrenix.apaas.widget.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.vm.VMService;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.smartsfa.Finger;
import com.ixrenix.smartsfa.Screens;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The date range control from its protocol: a tap opens the range dialog, the begin moved to January on its wheel and confirmed by a touch on 确定 is shown and is the control's value. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class DateRangeTest {
    @Test
    public void pickedRangeIsShownAndReported() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        VMService.INSTANCE.startup();
        ViewBean bean = ViewBean.createBean(JsonParser.parseString("{\"type\":\"daterange\",\"code\":\"d1\",\"title\":\"Period\"}").getAsJsonObject(), null);
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(bean);
        NavigationActivity page = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        page.setContentView(vm.getView(page));

        page.findViewById(R.id.new_daterange_single).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper(); // the dialog laid out
        View month = dialog.findViewById(R.id.month_pv); // the begin's month wheel dragged down to January by a finger
        assertTrue(Screens.onScreen(month) && Screens.onScreen(dialog.findViewById(R.id.tv_cancle)));
        int[] at = new int[2];
        month.getLocationOnScreen(at);
        float x = at[0] + month.getWidth() / 2f, y = at[1] + month.getHeight() / 2f;
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 2000}, {MotionEvent.ACTION_UP, 2000}})
            month.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], x, y + step[1], 0));
        Finger.tap(dialog.findViewById(R.id.tv_select)); // 确定, through the dialog's window

        Calendar now = Calendar.getInstance();
        String today = String.format("%tF", now), begin = String.format("%d-01-%02d", now.get(Calendar.YEAR), now.get(Calendar.DATE));
        assertEquals("[Period, " + begin + " ~ " + today + "]", Screens.texts(page.getWindow().getDecorView()).toString());
        long from = new GregorianCalendar(now.get(Calendar.YEAR), 0, now.get(Calendar.DATE)).getTimeInMillis();
        long to = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE) + 1).getTimeInMillis() - 1;
        assertEquals("{\"start\":\"" + from + "\",\"end\":\"" + to + "\"}", ((SimpleValueProtocol) vm).fetchValue(null));
    }
}
