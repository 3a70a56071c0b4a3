package com.ixrenix.apaas.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.NumberPicker;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.view.dropdown.DropDownView;
import com.ixrenix.apaas.widget.view.dropdown.DropdownOptionValue;
import com.ixrenix.smartsfa.Screens;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.ixrenix.apaas.utils.ApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The drop-down control as its view model builds it: a tap opens the option list, the chosen option is shown and reported. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DropDownViewTest {
    @Before
    public void appContext() {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        ApplicationContext.Companion.setApplication(RuntimeEnvironment.getApplication());
    }

    @Test
    public void choosingAnOptionShowsAndReportsIt() {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        DropDownView view = new DropDownView(activity, "plain", 0, new ViewBean(new JsonObject()));
        activity.setContentView(view);
        view.setTitle("渠道");
        view.setOptions(Arrays.asList(new DropdownOptionValue("商超", "1"), new DropdownOptionValue("便利店", "2")));
        List<DropdownOptionValue> chosen = new ArrayList<>();
        view.setOnOptionSelectListener(chosen::add);

        ((android.view.View) view.findViewById(R.id.tv_selectable_content).getParent()).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.drop_down_list_dialog_picker)).setValue(1);
        dialog.findViewById(R.id.drop_down_list_dialog_confirm_button).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("2", chosen.get(0).getValue());
        assertTrue(Screens.texts(view).contains("便利店"));
    }
}
