package com.ixrenix.apaas.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import static org.robolectric.Shadows.shadowOf;

/** A filter with only advanced conditions: a tap opens the advanced search window, a condition set there is kept, OK closes it. */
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
        window.getContentView().findViewById(R.id.formview_checkbox_layout).performClick();
        window.getContentView().findViewById(R.id.filter_window_ok).performClick();
        assertFalse(window.isShowing());
        FormViewModel mine = null;
        for (FormViewModel child : vm.getSubVMs()) if ("mine".equals(child.getCode())) mine = child;
        assertEquals("1", ((SimpleValueProtocol) mine).fetchValue(null));
    }
}
