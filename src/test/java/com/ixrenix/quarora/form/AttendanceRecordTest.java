package com.ixrenix.quarora.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataSetterBean;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture;
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.vm.VMService;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.quarora.NativeRegister;
import com.ixrenix.quarora.attendance.AttendanceSignTest;
import com.ixrenix.quarora.form.view.AttenceRecordContentView;
import com.ixrenix.quarora.form.view.AttenceRecordItemView;
import com.ixrenix.quarora.form.view.AttenceRecordListView;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;

/** The attendance record control of a served page: the signed-in user's signs of the month, computed by the backend from the signs made, show: a sign-in and a sign-out of one day made on the attendance page, each with its type's icon. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AttendanceRecordTest {
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void ownSignsOfTheMonthShow() throws Exception {
        SignedIn served = AttendanceSignTest.signed(R.id.attence_img_sign_up, "0"); // signed in on the attendance page
        AttendanceSignTest.signed(served, R.id.attence_img_sign_out, "1"); // then signed out: the day has two signs
        FormPageActivity2 page = served.openPage("attendance_record").get();
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, today) && SignedIn.waitFor(page, "签退 "));
        assertIcon(page, "签到 ", R.drawable.ic_title_sign_up);
        assertIcon(page, "签退 ", R.drawable.ic_title_sign_out);
        assertEquals("[]", Screens.unreadable(Screens.find(page.getWindow().getDecorView(), AttenceRecordContentView.class)).toString()); // both signs readable on a 360x640 dp screen
        served.server.stop(0);
    }

    /** Two users of one name with a space in it, signed on the same day, keep a record group each. */
    @Test
    public void namesakesKeepTheirOwnGroups() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        VMService.INSTANCE.startup();
        NativeRegister.register();
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(ViewBean.createBean(JsonParser.parseString("{\"type\":\"quarora_attence_record\",\"code\":\"ar\"}").getAsJsonObject(), null));
        NavigationActivity page = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        page.setContentView(vm.getView(page));
        String day = String.valueOf(System.currentTimeMillis());
        List<Map<String, String>> rows = List.of(
                Map.of("recorddate", day, "userid__userinfoname", "Li Ming", "userid", "u1", "signtype", "签到", "signdate", "08:30", "remark", "", "signstatus", "正常", "ext1", "1"),
                Map.of("recorddate", day, "userid__userinfoname", "Li Ming", "userid", "u2", "signtype", "签到", "signdate", "08:40", "remark", "", "signstatus", "正常", "ext1", "1"));
        ((ComplexValueProtocol) vm).updateValue(new UpdateValue(Map.of("recs", rows)),
                new SetterMixture(new DataSetterBean(JsonParser.parseString("{\"ctrlcode\":\"ar\",\"name\":\"recs\",\"properties\":[]}").getAsJsonObject())));
        ShadowLooper.idleMainLooper();
        assertEquals(2, Screens.find(page.getWindow().getDecorView(), AttenceRecordListView.class).getData().getValue().size());
    }

    /** The record row of the sign type shows the type's icon. */
    private static void assertIcon(FormPageActivity2 page, String type, int icon) {
        View row = SignedIn.find(page.getWindow().getDecorView(), type);
        assertNotNull(SignedIn.texts(page).toString(), row);
        while (!(row instanceof AttenceRecordItemView)) row = (View) row.getParent();
        ImageView shown = ((AttenceRecordItemView) row).statusIcon;
        assertEquals(icon, shadowOf(shown.getDrawable()).getCreatedFromResId());
        assertTrue(shown.getDrawable().getIntrinsicWidth() > 0 && shown.getVisibility() == View.VISIBLE);
    }
}
