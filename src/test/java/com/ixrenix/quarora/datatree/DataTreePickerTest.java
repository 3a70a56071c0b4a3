package com.ixrenix.quarora.datatree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.ixrenix.quarora.ActivityInnerService;
import com.ixrenix.quarora.datatree.activity.DataTreeActivity;
import com.ixrenix.quarora.datatree.bean.Node;
import com.ixrenix.quarora.datatree.generator.TreeDataGenerator;
import com.ixrenix.quarora.widget_master.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The data tree control's pick screen: a sales area is checked and confirmed, and the control gets it back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataTreePickerTest {
    @Test
    public void checkedAreaIsReturned() {
        Application app = ApplicationProvider.getApplicationContext();
        List<Map<String, Object>> rows = List.of(
                Map.of("saleareaname", "华东", "saleareaid", "1", "parentsaleareaid", "", "codepath", "1", "fullname", "华东", "saleareacode", "E"),
                Map.of("saleareaname", "上海", "saleareaid", "2", "parentsaleareaid", "1", "codepath", "1/2", "fullname", "华东/上海", "saleareacode", "SH"));
        List<Node> nodes = TreeDataGenerator.createTreeNode(rows, "salesarea");
        List<List<Node>> picked = new ArrayList<>();
        Bundle bundle = new Bundle();
        bundle.putBoolean("searchable", true);
        ActivityInnerService.startDataTreeActivity(app, nodes, null, new ArrayList<>(), bundle, picked::add);

        DataTreeActivity activity = Robolectric.buildActivity(DataTreeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(2000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        ((CheckBox) list.getChildAt(1).findViewById(R.id.cb_item_select)).performClick();
        activity.confirmBtn.performClick();

        assertEquals(1, picked.size());
        assertEquals("华东/上海", picked.get(0).get(0).getTextpath());
    }
}
