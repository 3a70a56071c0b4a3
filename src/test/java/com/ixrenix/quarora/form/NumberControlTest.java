package com.ixrenix.quarora.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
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

    /** A compact field, tapped and typed into, shows a three-digit value whole (its field was 24 dp wide, and 250 showed as 25). */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void compactFieldShowsThreeDigitsWhole() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        NativeRegister.register();
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        NumberViewModel vm = (NumberViewModel) ViewModelFactory.INSTANCE.makeViewModelTree(ViewBean.createBean(JsonParser.parseString(
                "{\"type\":\"number\",\"code\":\"qty\",\"mode\":\"compact\",\"unit\":\"箱\"}").getAsJsonObject(), null));
        View view = vm.getView(activity);
        activity.setContentView(view);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        TextView field = view.findViewById(R.id.number_content);
        assertTrue(Screens.onScreen(field));
        float cx = left(field) + field.getWidth() / 2f, cy = top(field) + field.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) // a finger's tap on the field, through the window
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, cx, cy, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(field.isFocused());
        field.getEditableText().append("250"); // typed
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(250.0, Double.parseDouble(vm.fetchValue(null)), 0);
        // Text has no real width under the suite's legacy graphics, so the field's room is set against three digits of its
        // text size: a digit is about 0.57 em in the default font (250 at 28 px is 48 px wide under native graphics).
        int room = field.getWidth() - field.getCompoundPaddingLeft() - field.getCompoundPaddingRight();
        assertTrue(room + " px for " + field.getTextSize(), room >= 3 * 0.6f * field.getTextSize());
    }

    /** A lone minus sign is no number: the control refuses it. */
    @Test
    public void loneMinusIsRefused() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        NativeRegister.register();
        NumberViewModel vm = (NumberViewModel) ViewModelFactory.INSTANCE.makeViewModelTree(ViewBean.createBean(JsonParser.parseString(
                "{\"type\":\"number\",\"code\":\"qty\",\"value\":\"-\"}").getAsJsonObject(), null));
        assertFalse(vm.ctrlConstraintCheck(null).isTrue());
    }

    private static int top(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return at[1];
    }

    private static int left(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return at[0];
    }
}
