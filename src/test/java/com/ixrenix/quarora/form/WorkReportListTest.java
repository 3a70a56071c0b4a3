package com.ixrenix.quarora.form;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.quarora.NativeRegister;
import com.ixrenix.quarora.form.viewmodel.WorkReportReceiveViewModel;
import com.ixrenix.smartsfa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Map;

/** The received work reports control: a begin date picked in the filter goes into the list's query. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WorkReportListTest {
    @Test
    public void pickedBeginDateFiltersTheQuery() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        NativeRegister.register();
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        WorkReportReceiveViewModel vm = (WorkReportReceiveViewModel) ViewModelFactory.INSTANCE.makeViewModelTree(ViewBean.createBean(
                JsonParser.parseString("{\"type\":\"receiveReport\",\"code\":\"reports\"}").getAsJsonObject(), null));
        View view = vm.getView(activity);
        activity.setContentView(view);

        view.findViewById(R.id.report_begin_date).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -3);
        picker(dialog.getWindow().getDecorView()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        day.set(Calendar.HOUR_OF_DAY, 0); day.set(Calendar.MINUTE, 0); day.set(Calendar.SECOND, 0); day.set(Calendar.MILLISECOND, 0);
        Map<?, ?> query = (Map<?, ?>) vm.fetchValue(null).getBizData().get("");
        assertEquals(String.valueOf(day.getTimeInMillis()), query.get("begintime"));
    }

    private static DatePicker picker(View v) {
        if (v instanceof DatePicker) return (DatePicker) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            DatePicker p = picker(((ViewGroup) v).getChildAt(i));
            if (p != null) return p;
        }
        return null;
    }
}
