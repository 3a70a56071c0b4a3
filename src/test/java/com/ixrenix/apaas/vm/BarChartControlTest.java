package com.ixrenix.apaas.vm;

import static org.junit.Assert.assertEquals;

import com.github.mikephil.charting.charts.BarChart;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.activity.NavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The bar chart control from its protocol: data the page sets is drawn, one bar per item, and read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BarChartControlTest {
    @Test
    public void dataSetByThePageIsDrawn() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        VMService.INSTANCE.startup();
        ViewBean bean = ViewBean.createBean(JsonParser.parseString("{\"type\":\"xcbar\",\"code\":\"b1\",\"title\":\"销量\"}").getAsJsonObject(), null);
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(bean);
        NavigationActivity page = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        page.setContentView(vm.getView(page));

        String data = "[{\"xaxis\":\"周一\",\"series0\":\"5\"},{\"xaxis\":\"周二\",\"series0\":\"8\"},{\"xaxis\":\"周三\",\"series0\":\"3\"}]";
        ((SimpleValueProtocol) vm).updateValue(data, null);
        BarChart chart = page.findViewById(R.id.VChart);
        assertEquals(3, chart.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(8f, chart.getData().getDataSetByIndex(0).getEntryForIndex(1).getY(), 0f);
        assertEquals(data, ((SimpleValueProtocol) vm).fetchValue(null));
    }
}
