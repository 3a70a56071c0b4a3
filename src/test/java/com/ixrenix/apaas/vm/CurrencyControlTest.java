package com.ixrenix.apaas.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.view.ValidateResult;
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.widget.activity.NavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The currency control from its protocol: an amount typed past its upper limit is refused with the limit, one inside it is the value. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CurrencyControlTest {
    @Test
    public void typedAmountIsCheckedAgainstTheLimit() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        VMService.INSTANCE.startup();
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(ViewBean.createBean(JsonParser.parseString(
                "{\"type\":\"currency\",\"code\":\"c1\",\"title\":\"Deposit\",\"upperlimit\":\"100\",\"debounceinterval\":\"0\"}").getAsJsonObject(), null));
        NavigationActivity page = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        page.setContentView(vm.getView(page));
        View root = page.getWindow().getDecorView();
        EditText input = find(root);
        input.getText().append("250"); // typed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ValidateResult refused = ((ConstraintCheckProtocol) vm).ctrlConstraintCheck(null);
        assertTrue(refused.getMessage(), !refused.isTrue() && refused.getMessage().contains("100"));
        input.getText().replace(0, 3, "80");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("80", ((SimpleValueProtocol) vm).fetchValue(null));
        assertTrue(((ConstraintCheckProtocol) vm).ctrlConstraintCheck(null).isTrue());
    }

    @Test
    public void aNegativeAmountIsRefusedWhereMinusIsOff() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        VMService.INSTANCE.startup();
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(ViewBean.createBean(JsonParser.parseString(
                "{\"type\":\"currency\",\"code\":\"c1\",\"title\":\"Deposit\",\"minus\":\"0\",\"debounceinterval\":\"0\"}").getAsJsonObject(), null));
        NavigationActivity page = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        page.setContentView(vm.getView(page));
        ((SimpleValueProtocol) vm).updateValue("-5", null); // set by the page's script
        ValidateResult refused = ((ConstraintCheckProtocol) vm).ctrlConstraintCheck(null);
        assertTrue(!refused.isTrue());
    }

    private static EditText find(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            EditText f = find(((android.view.ViewGroup) v).getChildAt(i));
            if (f != null) return f;
        }
        return null;
    }
}
