package com.ixrenix.apaas.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.Finger;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The object picker of a served page (widgets12_objpick): its bottom sheet lists the stores that the page's handler loads, the one picked is shown and saved with the order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ObjPickSaveTest {
    @Test
    public void aPickedStoreIsShownAndSaved() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets12_objpick").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Store"));
        ((View) page.findViewById(R.id.tv_selectable_content).getParent()).performClick();
        RecyclerView list = SignedIn.waitFor(() -> {
            View sheet = page.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BottomSheetDialogFragment).map(f -> f.getView()).findFirst().orElse(null);
            RecyclerView rv = sheet == null ? null : sheet.findViewById(R.id.firstPageRv);
            if (rv == null) return null;
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            rv.layout(0, 0, 1080, rv.getMeasuredHeight());
            return rv.findViewHolderForAdapterPosition(1) == null ? null : rv; // both stores listed
        });
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(com.ixrenix.smartsfa.Screens.texts(row).toString(), com.ixrenix.smartsfa.Screens.texts(row).contains("Lantern Mart"));
        row.performClick();
        ((View) list.getParent()).getRootView().findViewById(R.id.tv_submit).performClick();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Lantern Mart"));
        SignedIn.click(page, "Save");
        String saved = SignedIn.waitFor(() -> {
            var rows = served.post("/api/teapi/dy-biz/M_W12_ORDER/L_W12_ORDER_LIST", "{\"kx_w12order\":{}}").getAsJsonObject("resp_data").getAsJsonArray("kx_w12order");
            return rows.isEmpty() ? null : rows.get(0).getAsJsonObject().get("store").getAsString();
        });
        assertEquals("W12S2", saved);
        served.server.stop(0);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aWordTypedNarrowsTheStores() throws Exception {
        SignedIn served = SignedIn.withBasicData();
        FormPageActivity2 page = served.openPage("widgets12_objpick").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Store"));
        Finger.tap(page.findViewById(R.id.tv_selectable_content));
        View sheet = SignedIn.waitFor(() -> page.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BottomSheetDialogFragment).map(f -> f.getView()).findFirst().orElse(null));
        RecyclerView found = sheet.findViewById(R.id.searchRv);
        EditText search = sheet.findViewById(R.id.formview_searchbar_edt);
        Finger.tap(search);
        search.getText().append("Suzhou"); // typed
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(SignedIn.waitFor(() -> found.isShown() && found.getAdapter().getItemCount() == 1 && Screens.texts(found).contains("Lantern Mart")));
        served.server.stop(0);
    }
}
