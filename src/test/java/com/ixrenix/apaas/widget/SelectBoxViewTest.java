package com.ixrenix.apaas.widget;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.view.selectbox.FormSelectBoxView;
import com.ixrenix.apaas.widget.view.selectbox.SelectItemValue;
import com.ixrenix.apaas.widget.view.selectbox.SelectItemView;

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

/** The select box as its view model builds it: taps pick options (several when multi-select) and report the choice. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SelectBoxViewTest {
    @Before
    public void appContext() {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        ApplicationContext.Companion.setApplication(RuntimeEnvironment.getApplication());
    }

    @Test
    public void tapsSelectOptionsAndReportThem() {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        FormSelectBoxView view = new FormSelectBoxView(activity, ViewStyle.Normal, "plain", 1, new ViewBean(new JsonObject()), false);
        activity.setContentView(view);
        view.setMultiSelectable(true);
        view.refreshOption(Arrays.asList(new SelectItemValue("陈列", "a"), new SelectItemValue("价签", "b"), new SelectItemValue("堆头", "c")));
        List<List<SelectItemValue>> reports = new ArrayList<>();
        view.setCallBack(options -> reports.add(new ArrayList<>(options)));

        List<SelectItemView> items = new ArrayList<>();
        collect(view, items);
        items.get(0).performClick();
        items.get(2).performClick();

        List<SelectItemValue> last = reports.get(reports.size() - 1);
        assertEquals(2, last.size());
        assertEquals("c", last.get(1).getKey());
    }

    private static void collect(android.view.View v, List<SelectItemView> out) {
        if (v instanceof SelectItemView) out.add((SelectItemView) v);
        else if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
    }
}
