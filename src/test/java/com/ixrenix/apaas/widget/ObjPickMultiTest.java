package com.ixrenix.apaas.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.widget.view.objpicker.XWFlowLayout;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The multi-select object picker of a served page (widgets13_objmulti): both stores ticked, one unticked again on the sheet's list of the picked ones, and only the other confirmed and saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ObjPickMultiTest {
    @Test
    public void aStoreUntickedAmongThePickedOnesIsLeftOut() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets13_objmulti").get();
        SignedIn.waitFor(page, "Stores");
        ((View) page.findViewById(R.id.tv_selectable_content).getParent()).performClick();
        View sheet = SignedIn.waitFor(() -> page.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BottomSheetDialogFragment).map(f -> f.getView()).findFirst().orElse(null));
        RecyclerView stores = SignedIn.waitFor(() -> laidOut(sheet.findViewById(R.id.firstPageRv), 1));
        stores.findViewHolderForAdapterPosition(0).itemView.performClick(); // Quay Grocer
        stores.findViewHolderForAdapterPosition(1).itemView.performClick(); // Lantern Mart
        ((XWFlowLayout) sheet.findViewById(R.id.selectLayout)).getShowMoreView().performClick(); // the picked ones
        View picked = sheet.findViewById(R.id.secondLayout);
        laidOut(picked.findViewById(R.id.secondPageRv), 0).findViewHolderForAdapterPosition(0).itemView.performClick(); // Quay Grocer unticked
        picked.findViewById(R.id.tv_submit).performClick();
        SignedIn.waitFor(page, "Lantern Mart");
        SignedIn.click(page, "Save");
        String saved = SignedIn.waitFor(() -> {
            var rows = served.post("/api/teapi/dy-biz/M_W13_ROUND/L_W13_ROUND_LIST", "{\"kx_w13round\":{}}").getAsJsonObject("resp_data").getAsJsonArray("kx_w13round");
            return rows.isEmpty() ? null : rows.get(0).getAsJsonObject().get("stores").getAsString();
        });
        assertEquals("[\"W12S2\"]", saved);
        served.server.stop(0);
    }

    /** The list laid out on a phone's screen, once it holds the row at the position. */
    private static RecyclerView laidOut(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        return rv.findViewHolderForAdapterPosition(position) == null ? null : rv;
    }
}
