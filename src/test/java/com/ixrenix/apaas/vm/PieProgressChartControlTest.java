package com.ixrenix.apaas.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.github.mikephil.charting.charts.PieChart;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.smartsfa.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The pie and progress chart controls from their protocols: the values a page sets are drawn and read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PieProgressChartControlTest {
    private View show(FormViewModel vm) {
        NavigationActivity page = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        page.setContentView(vm.getView(page));
        return page.getWindow().getDecorView();
    }

    private FormViewModel control(String json) throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        VMService.INSTANCE.startup();
        return ViewModelFactory.INSTANCE.makeViewModel(ViewBean.createBean(JsonParser.parseString(json).getAsJsonObject(), null));
    }

    @Test
    public void pieDrawsOneSlicePerItem() throws Exception {
        FormViewModel vm = control("{\"type\":\"xcpie\",\"code\":\"p1\",\"title\":\"Share\"}");
        View root = show(vm);
        String data = "[{\"xaxis\":\"North\",\"series0\":\"30\"},{\"xaxis\":\"South\",\"series0\":\"70\"}]";
        ((SimpleValueProtocol) vm).updateValue(data, null);
        PieChart chart = Screens.find(root, PieChart.class);
        assertEquals(2, chart.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(70f, chart.getData().getDataSetByIndex(0).getEntryForIndex(1).getValue(), 0f);
        assertTrue(((SimpleValueProtocol) vm).fetchValue(null).contains("\"xaxis\":\"South\""));
    }

    @Test
    public void progressShowsTheValueAgainstItsTarget() throws Exception {
        FormViewModel vm = control("{\"type\":\"xcprogress\",\"code\":\"g1\",\"title\":\"Visits\",\"template\":\"value_ref\",\"style\":\"line\",\"unit\":\" stores\",\"refvalue\":\"40\"}");
        View root = show(vm);
        ((SimpleValueProtocol) vm).updateValue("30", null);
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).containsAll(java.util.List.of("Visits", "30", "/40 stores")));
    }

    /** The line progress is laid out across the control's width: its measured width is that width, with no state flags. */
    @Test
    public void lineProgressMeasuredToTheControlsWidth() throws Exception {
        FormViewModel vm = control("{\"type\":\"xcprogress\",\"code\":\"g2\",\"title\":\"Visits\",\"template\":\"value_ref\",\"style\":\"line\",\"refvalue\":\"40\"}");
        View root = show(vm);
        ((SimpleValueProtocol) vm).updateValue("30", null);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        com.quarora.apaas.widget.xchart.view.XcLineProgress line = Screens.find(root, com.quarora.apaas.widget.xchart.view.XcLineProgress.class);
        assertTrue(line.getMeasuredWidth() > 0);
        assertEquals(line.getMeasuredWidth(), line.getMeasuredWidthAndState());
        assertEquals(((View) line.getParent()).getMeasuredWidth() - ((View) line.getParent()).getPaddingLeft() - ((View) line.getParent()).getPaddingRight(), line.getMeasuredWidth());
    }
}
