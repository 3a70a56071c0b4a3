package com.ixrenix.quarora.form;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.quarora.widget_master.R;
import com.ixrenix.smartsfa.Finger;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The number range control of a served page: the lower and upper bounds, side by side, typed and saved to the backend as its two values. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class NumberRangeTest {
    @Test
    public void typedBoundsAreSaved() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("pricerange").get();
        SignedIn.waitFor(page, "价格区间");
        EditText lower = page.findViewById(R.id.formview_numberrange_content), upper = page.findViewById(R.id.formview_numberrange_content1);
        assertTrue(lower.getRight() <= upper.getLeft()); // side by side, the lower bound first
        Finger.tap(lower);
        lower.getText().append("12.5"); // typed
        Finger.tap(upper);
        upper.getText().append("80");
        Finger.tap(SignedIn.find(page.getWindow().getDecorView(), "保存"));
        SignedIn.waitFor(() -> served.post("/api/teapi/dy-biz/M_RANGE/L_RANGE_LIST", "{\"kx_pricerange\":{\"minprice\":\"12.5\"}}")
                .toString().contains("\"maxprice\":\"80\""));
        served.server.stop(0);
    }
}
