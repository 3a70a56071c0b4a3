package com.ixrenix.apaas.widget;

import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.vm.VMService;
import com.ixrenix.apaas.vm.viewmodel.FormFilterViewModel;
import com.ixrenix.apaas.widget.activity.NavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A check button inside a filter bar (filter style): a tap on its row checks it and the filter reports it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilterCheckButtonTest {
    @Test
    public void tapChecksTheFilterItem() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        VMService.INSTANCE.startup();
        ViewBean bean = ViewBean.createBean(JsonParser.parseString("{\"type\":\"filter\",\"code\":\"f1\",\"searchcondition\":{\"basic\":[{\"type\":\"checkbutton\",\"code\":\"mine\",\"text\":\"只看我的\"}]}}").getAsJsonObject(), null);
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(bean);
        NavigationActivity page = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        page.setContentView(vm.getView(page));

        page.findViewById(R.id.formview_checkbox_layout).performClick();
        String items = ((FormFilterViewModel) vm).fetchReportFilterItemValue().toString();
        assertTrue(items, items.contains("{\"code\":\"mine\",\"value\":\"1\"}"));
    }
}
