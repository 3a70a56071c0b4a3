package com.ixrenix.apaas.vm;

import static org.junit.Assert.assertEquals;

import com.github.mikephil.charting.charts.CombinedChart;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue;
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataSetterBean;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture;
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayControlFCProtocol;
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol;
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueSetter;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.activity.NavigationActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The line-bar chart from its protocol: rows a data request hands it through its setter become one bar and one line series. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LineBarChartControlTest {
    @Test
    public void setterRowsBecomeBarsAndLine() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        VMService.INSTANCE.startup();
        ViewBean bean = ViewBean.createBean(JsonParser.parseString("{\"type\":\"xclinebar\",\"code\":\"lb\",\"title\":\"销量\","
                + "\"bar\":{\"series\":[{\"title\":\"销量\"}]},\"line\":{\"series\":[{\"title\":\"增长\"}]}}").getAsJsonObject(), null);
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(bean);
        NavigationActivity page = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        page.setContentView(vm.getView(page));

        SetterMixture setter = new SetterMixture(new DataSetterBean(JsonParser.parseString("{\"ctrlcode\":\"lb\",\"name\":\"sales\",\"properties\":["
                + "{\"name\":\"day\",\"ctrl\":{\"component\":\"xaxis\"}},{\"name\":\"qty\",\"ctrl\":{\"component\":\"series0\"}},"
                + "{\"name\":\"rate\",\"ctrl\":{\"component\":\"series1\"}}]}").getAsJsonObject()));
        List<Map<String, String>> rows = List.of(Map.of("day", "周一", "qty", "5", "rate", "2"), Map.of("day", "周二", "qty", "8", "rate", "3"));
        ((ComplexValueProtocol) vm).updateValue(new UpdateValue(Map.of("sales", rows)), setter);

        CombinedChart chart = page.findViewById(R.id.combinedChart);
        assertEquals(8f, chart.getData().getBarData().getDataSetByIndex(0).getEntryForIndex(1).getY(), 0f);
        assertEquals(3f, chart.getData().getLineData().getDataSetByIndex(0).getEntryForIndex(1).getY(), 0f);
    }

    @Test
    public void numberRowsBecomeBarsAndLine() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        VMService.INSTANCE.startup();
        ViewBean bean = ViewBean.createBean(JsonParser.parseString("{\"type\":\"xclinebar\",\"code\":\"lb\",\"title\":\"销量\","
                + "\"bar\":{\"series\":[{\"title\":\"销量\"}]},\"line\":{\"series\":[{\"title\":\"增长\"}]}}").getAsJsonObject(), null);
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(bean);
        NavigationActivity page = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        page.setContentView(vm.getView(page));
        CombinedChart chart = page.findViewById(R.id.combinedChart);
        List<Map<String, Object>> rows = List.of(Map.of("day", "周一", "qty", 5.0, "rate", 2.0), Map.of("day", "周二", "qty", 8.0, "rate", 3.0));

        // A data request's rows with numbers, through the setter.
        SetterMixture setter = new SetterMixture(new DataSetterBean(JsonParser.parseString("{\"ctrlcode\":\"lb\",\"name\":\"sales\",\"properties\":["
                + "{\"name\":\"day\",\"ctrl\":{\"component\":\"xaxis\"}},{\"name\":\"qty\",\"ctrl\":{\"component\":\"series0\"}},"
                + "{\"name\":\"rate\",\"ctrl\":{\"component\":\"series1\"}}]}").getAsJsonObject()));
        ((ComplexValueProtocol) vm).updateValue(new UpdateValue(Map.of("sales", rows)), setter);
        assertEquals(8f, chart.getData().getBarData().getDataSetByIndex(0).getEntryForIndex(1).getY(), 0f);

        // A page script's rows (its numbers arrive as Double), through updateList.
        List<Map<String, Object>> scriptRows = List.of(Map.of("day", "周一", "qty", 6.0, "rate", 2.0), Map.of("day", "周二", "qty", 9.0, "rate", 4.0));
        ((ArrayControlFCProtocol) vm).updateList(scriptRows.toArray(new Map[0]), new FCArrayControlValueSetter(Map.of("rules", new Object[]{
                Map.of("key", "day", "component", "xaxis"), Map.of("key", "qty", "component", "series0"), Map.of("key", "rate", "component", "series1")})));
        assertEquals(9f, chart.getData().getBarData().getDataSetByIndex(0).getEntryForIndex(1).getY(), 0f);
        assertEquals(4f, chart.getData().getLineData().getDataSetByIndex(0).getEntryForIndex(1).getY(), 0f);
    }
}
