package com.ixrenix.apaas.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The object picker's search (page widgets13_objsearch): a name typed in the bottom sheet's search box and entered lists only the stores the page's handler finds by it; the one found, picked and confirmed, is the control's store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ObjPickSearchTest {
    @Test
    public void aStoreFoundByItsNameIsPicked() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets13_objsearch").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Store"));
        ((View) page.findViewById(R.id.tv_selectable_content).getParent()).performClick();
        View sheet = SignedIn.waitFor(() -> page.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BottomSheetDialogFragment).map(f -> f.getView()).findFirst().orElse(null));
        EditText search = sheet.findViewById(R.id.formview_searchbar_edt);
        search.getText().append("Lantern"); // typed
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        RecyclerView found = SignedIn.waitFor(() -> {
            RecyclerView rv = sheet.findViewById(R.id.searchRv);
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            rv.layout(0, 0, 1080, rv.getMeasuredHeight());
            return rv.getVisibility() == View.VISIBLE && rv.findViewHolderForAdapterPosition(0) != null ? rv : null;
        });
        assertEquals(1, found.getAdapter().getItemCount()); // Lantern Mart only
        View row = found.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(Screens.texts(row).toString(), Screens.texts(row).contains("Lantern Mart"));
        row.performClick();
        sheet.getRootView().findViewById(R.id.tv_submit).performClick();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Lantern Mart"));
        served.server.stop(0);
    }
}
