package com.ixrenix.quarora.picklist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrenix.quarora.ActivityInnerService;
import com.ixrenix.quarora.picklist.activity.PickListInnerActivity;
import com.ixrenix.quarora.picklist.model.PickListOptionValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The pick list's inner screen: search narrows the options, a tapped option comes back on confirm. */
@RunWith(RobolectricTestRunner.class)
public class PickListInnerActivityTest {
    @Test
    public void searchedOptionIsPickedAndReturned() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<List<PickListOptionValue>> picked = new ArrayList<>();
        ActivityInnerService.startPickListInnerActivity(host, "Colour", "Search",
                Arrays.asList(new PickListOptionValue("r", "Red", "1"), new PickListOptionValue("g", "Green", "1")),
                (items, isSearch) -> picked.add(items));
        PickListInnerActivity page = Robolectric.buildActivity(PickListInnerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();

        page.searchEditText.setText("gre");
        View root = page.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        View row = find(root, "Green");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        page.confirmBtn.performClick();

        assertEquals(1, picked.get(0).size());
        assertEquals("g", picked.get(0).get(0).getKey());
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }
}
