package com.ixrenix.apaas.widget;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.NumberPicker;

import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.view.periodicpicker.FormPeriodicPickerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The period picker as its view model builds it: a tap opens the hour and minute wheels at the value, confirming reports it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PeriodicPickerTest {
    @Test
    public void pickerOpensAtTheValueAndReportsIt() {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        FormPeriodicPickerView view = new FormPeriodicPickerView(activity, "plain");
        activity.setContentView(view);
        view.setCombinedUnit("hour-minute");
        List<String> picked = new ArrayList<>();
        view.setCallBack(picked::add);
        view.refresh(new FormViewData<>("8:5"));

        view.findViewById(R.id.periodic_picker_content_text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(8, ((NumberPicker) dialog.findViewById(R.id.periodic_picker_hour)).getValue());
        dialog.findViewById(R.id.periodic_ok_btn).performClick();

        assertEquals("8:5", picked.get(0));
    }
}
