package com.ixrenix.quarora.datatree;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.quarora.datatree.activity.DataTreeActivity;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A data tree in a list's filter: the sales area picked on the tree screen narrows the list to its stores. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataTreeFilterTest {
    @Test
    public void pickedAreaNarrowsTheList() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("modules11_storefilter").get();
        assertTrue(SignedIn.waitFor(page, "杭州旗舰店"));
        page.findViewById(com.ixrenix.apaas.vm.R.id.iv_text).performClick();
        DataTreeActivity tree = Robolectric.buildActivity(DataTreeActivity.class,
                SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().get();
        View root = tree.getWindow().getDecorView();
        SignedIn.waitFor(() -> find(root, "华东大区"));
        if (find(root, "上海片区") == null) SignedIn.click(tree, "华东大区");
        ((View) find(root, "上海片区").getParent()).findViewById(R.id.cb_item_select).performClick();
        tree.confirmBtn.performClick();
        SignedIn.waitFor(() -> !String.valueOf(SignedIn.texts(page)).contains("杭州旗舰店"));
        assertTrue(String.valueOf(SignedIn.texts(page)).contains("上海一店"));
        served.server.stop(0);
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.getId() == R.id.tv_item_name && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }
}
