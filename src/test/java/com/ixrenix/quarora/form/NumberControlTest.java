package com.ixrenix.quarora.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.quarora.NativeRegister;
import com.ixrenix.quarora.form.viewmodel.NumberViewModel;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The number control of a page: the plus button steps the value up to its maximum and the control reports it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NumberControlTest {
    @Test
    public void plusStepsUpToTheMaximum() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        NativeRegister.register();
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        NumberViewModel vm = (NumberViewModel) ViewModelFactory.INSTANCE.makeViewModelTree(ViewBean.createBean(JsonParser.parseString(
                "{\"type\":\"number\",\"code\":\"qty\",\"value\":\"10\",\"addable\":\"1\",\"addcount\":\"5\",\"max\":\"18\"}").getAsJsonObject(), null));
        View view = vm.getView(activity);
        activity.setContentView(view);

        for (int i = 0; i < 2; i++) {
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            view.findViewById(R.id.number_add).performClick();
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals("15", ((TextView) view.findViewById(R.id.number_content)).getText().toString());
        assertEquals(15.0, Double.parseDouble(vm.fetchValue(null)), 0);
    }

    /** In each mode the field, its unit and its minus and plus buttons sit side by side on the screen with a size (compact without buttons); a typed value and each button change the value. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void eachModeShowsItsControlsSideBySide() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        NativeRegister.register();
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        for (String mode : new String[]{"plain", "compact", "free"}) {
            NumberViewModel vm = (NumberViewModel) ViewModelFactory.INSTANCE.makeViewModelTree(ViewBean.createBean(JsonParser.parseString(
                    "{\"type\":\"number\",\"code\":\"qty\",\"mode\":\"" + mode + "\",\"unit\":\"箱\",\"addable\":\"1\",\"addcount\":\"5\"}").getAsJsonObject(), null));
            View view = vm.getView(activity);
            activity.setContentView(view);
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            TextView field = view.findViewById(R.id.number_content);
            View minus = view.findViewById(R.id.number_delete), plus = view.findViewById(R.id.number_add), unit = view.findViewById(R.id.number_unit);
            field.getEditableText().append("12"); // typed
            assertEquals(mode, 12.0, Double.parseDouble(vm.fetchValue(null)), 0);
            boolean buttons = !"compact".equals(mode);
            assertEquals(mode, buttons, minus.isShown() && plus.isShown());
            View[] row = buttons ? new View[]{minus, field, plus, unit} : new View[]{field, unit};
            for (int i = 0; i < row.length; i++) {
                assertTrue(mode + i, Screens.onScreen(row[i]));
                if (i > 0) assertTrue(mode + i, left(row[i - 1]) + row[i - 1].getWidth() <= left(row[i]));
            }
            if (!buttons) continue;
            plus.performClick();
            assertEquals(mode, 17.0, Double.parseDouble(vm.fetchValue(null)), 0);
            minus.performClick();
            assertEquals(mode, 12.0, Double.parseDouble(vm.fetchValue(null)), 0);
        }
    }

    private static int left(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return at[0];
    }
}
