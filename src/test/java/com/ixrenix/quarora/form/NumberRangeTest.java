package com.ixrenix.quarora.form;

import android.widget.EditText;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.quarora.widget_master.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The number range control of a served page: the typed lower and upper bounds are saved to the backend as its two values. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NumberRangeTest {
    @Test
    public void typedBoundsAreSaved() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("pricerange").get();
        SignedIn.waitFor(page, "价格区间");
        ((EditText) page.findViewById(R.id.formview_numberrange_content)).getText().append("12.5"); // typed
        ((EditText) page.findViewById(R.id.formview_numberrange_content1)).getText().append("80");
        SignedIn.click(page, "保存");
        SignedIn.waitFor(() -> served.post("/api/teapi/dy-biz/M_RANGE/L_RANGE_LIST", "{\"kx_pricerange\":{\"minprice\":\"12.5\"}}")
                .toString().contains("\"maxprice\":\"80\""));
        served.server.stop(0);
    }
}
