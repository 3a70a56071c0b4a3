package com.ixrenix.apaas.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.widget.PopupWindow;

import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.vm.VMService;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import static org.robolectric.Shadows.shadowOf;

/** A filter with only advanced conditions: a tap opens the advanced search window, 重置 clears a condition set there, one set again is kept, 确定 closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilterAdvancedSearchTest {
    @Test
    public void windowSetsTheConditionAndCloses() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        VMService.INSTANCE.startup();
        ViewBean bean = ViewBean.createBean(JsonParser.parseString("{\"type\":\"filter\",\"code\":\"f1\",\"searchcondition\":{\"advanced\":[{\"type\":\"checkbutton\",\"code\":\"mine\",\"text\":\"只看我的\"}]}}").getAsJsonObject(), null);
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(bean);
        NavigationActivity page = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        View filter = vm.getView(page);
        page.setContentView(filter);

        filter.performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        FormViewModel mine = null;
        for (FormViewModel child : vm.getSubVMs()) if ("mine".equals(child.getCode())) mine = child;
        window.getContentView().findViewById(R.id.formview_checkbox_layout).performClick();
        SignedIn.click(window.getContentView(), "重置"); // the window's buttons found by their words
        assertNotEquals("1", ((SimpleValueProtocol) mine).fetchValue(null));
        window.getContentView().findViewById(R.id.formview_checkbox_layout).performClick();
        SignedIn.click(window.getContentView(), "确定");
        assertFalse(window.isShowing());
        assertEquals("1", ((SimpleValueProtocol) mine).fetchValue(null));
    }
}
