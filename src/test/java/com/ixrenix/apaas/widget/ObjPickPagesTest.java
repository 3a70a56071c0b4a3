package com.ixrenix.apaas.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.Finger;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The object picker's paging (page widgets14_objpages, three stores a page): the sheet lists the first page; scrolled to its end, it asks for the next page, whose store is picked and shown. On a phone's screen, its title, search field and clear mark stand over the rows, each row's city on one line. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ObjPickPagesTest {
    @Test
    public void scrolledToTheEndLoadsTheNextPage() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets14_objpages").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Store"));
        ((View) page.findViewById(R.id.tv_selectable_content).getParent()).performClick();
        XRecyclerView list = SignedIn.waitFor(() -> {
            View sheet = page.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BottomSheetDialogFragment).map(f -> f.getView()).findFirst().orElse(null);
            XRecyclerView rv = sheet == null ? null : sheet.findViewById(R.id.firstPageRv);
            return rv == null || rv.getAdapter().getItemCount() == 0 ? null : rv;
        });
        assertEquals(3, list.getAdapter().getItemCount()); // the first page
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE); // scrolled to the end
        View row = SignedIn.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(3);
            return h == null ? null : h.itemView;
        });
        assertEquals(5, list.getAdapter().getItemCount()); // both pages
        assertTrue(Screens.texts(row).toString(), Screens.texts(row).contains("Dune Foods"));
        row.performClick();
        list.getRootView().findViewById(R.id.tv_submit).performClick();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Dune Foods"));
        served.server.stop(0);
    }

    @Test
    public void aSearchScrolledToItsEndLoadsItsNextPage() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets14_objpages").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Store"));
        ((View) page.findViewById(R.id.tv_selectable_content).getParent()).performClick();
        View sheet = SignedIn.waitFor(() -> page.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BottomSheetDialogFragment).map(f -> f.getView()).findFirst().orElse(null));
        EditText search = sheet.findViewById(R.id.formview_searchbar_edt);
        search.getText().append("W14S"); // every store's id
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        XRecyclerView found = sheet.findViewById(R.id.searchRv);
        SignedIn.waitFor(() -> found.getAdapter().getItemCount() == 3);
        found.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        found.layout(0, 0, 1080, found.getMeasuredHeight());
        found.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertTrue(SignedIn.waitFor(() -> found.getAdapter().getItemCount() == 5));
        served.server.stop(0);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aWordTypedNarrowsTheRowsAndTheClearMarkEmptiesIt() throws Exception {
        SignedIn served = SignedIn.withBasicData();
        FormPageActivity2 page = served.openPage("widgets14_objpages").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Store"));
        Finger.tap(page.findViewById(R.id.tv_selectable_content));
        View sheet = SignedIn.waitFor(() -> page.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BottomSheetDialogFragment).map(f -> f.getView()).findFirst().orElse(null));
        XRecyclerView all = sheet.findViewById(R.id.firstPageRv), found = sheet.findViewById(R.id.searchRv);
        SignedIn.waitFor(() -> all.getAdapter().getItemCount() == 3);
        EditText search = sheet.findViewById(R.id.formview_searchbar_edt);
        Finger.tap(search);
        search.getText().append("Fuzhou"); // typed
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        SignedIn.waitFor(() -> found.getVisibility() == View.VISIBLE && found.findViewHolderForAdapterPosition(1) != null); // Birch Grocer, Elm Corner
        int below = y(search) + search.getHeight();
        for (View v : new View[]{sheet.findViewById(R.id.tv_title), search, sheet.findViewById(R.id.clearButton)}) assertTrue(v + " is off the screen", Screens.onScreen(v));
        for (int i = 0; i < 2; i++) {
            View row = found.findViewHolderForAdapterPosition(i).itemView;
            assertTrue(Screens.texts(row) + " under the search field", y(row) >= below && Screens.texts(row).containsAll(java.util.List.of("City", "Fuzhou")));
            for (TextView t : new TextView[]{row.findViewById(R.id.label), row.findViewById(R.id.title), row.findViewById(R.id.value)}) assertTrue(t.getText() + " on one line", Screens.onScreen(t) && t.getLineCount() == 1);
            below = y(row) + row.getHeight();
        }
        Finger.tap(sheet.findViewById(R.id.clearButton));
        assertTrue(search.getText().length() == 0 && all.isShown() && !found.isShown());
        Finger.tap(all.findViewHolderForAdapterPosition(1).itemView); // ticked: Birch Grocer
        Finger.tap(sheet.findViewById(R.id.tv_submit));
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Birch Grocer"));
        served.server.stop(0);
    }

    private static int y(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return at[1];
    }
}
