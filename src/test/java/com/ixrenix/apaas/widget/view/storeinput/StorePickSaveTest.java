package com.ixrenix.apaas.widget.view.storeinput;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The store input of a served page (widgets11c_store): typed text opens a popup of the nearby stores that the store search finds for it, the one picked fills the field and is saved;
 *  its map icon opens the store picker screen, whose picked and confirmed store fills the field. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StorePickSaveTest {
    @Test
    public void aStorePickedFromTheSuggestionsIsSaved() throws Exception {
        SignedIn served = new SignedIn();
        FormPageActivity2 page = storePage(served);
        EditText field = page.findViewById(R.id.form_store_input_view);
        field.getText().append("Store"); // typed
        View popup = SignedIn.waitFor(() -> android.view.WindowManagerGlobal.getInstance().getWindowViews().stream()
                .filter(w -> w != page.getWindow().getDecorView() && Screens.texts(w).contains("Store Two")).findFirst().orElse(null));
        SignedIn.click(popup, "Store Two");
        assertTrue(field.getText().toString(), "Store Two".contentEquals(field.getText()));
        SignedIn.click(page, "Save");
        String saved = SignedIn.waitFor(() -> {
            var rows = served.post("/api/teapi/dy-biz/M_W11C_CALL/L_W11C_CALL_LIST", "{\"kx_w11ccall\":{}}").getAsJsonObject("resp_data").getAsJsonArray("kx_w11ccall");
            return rows.isEmpty() ? null : rows.get(0).toString();
        });
        assertTrue(saved, saved.contains("\"store\":\"Store Two\""));
        served.server.stop(0);
    }

    @Test
    public void aStoreConfirmedOnThePickerScreenFillsTheField() throws Exception {
        SignedIn served = new SignedIn();
        FormPageActivity2 page = storePage(served);
        ImageView map = page.findViewById(R.id.map_imageview); // its map icon, shown before any pop-up
        assertTrue(map.isShown() && map.getWidth() > 0 && map.getDrawable().getIntrinsicWidth() > 0);
        map.performClick();
        StoreInputPickerActivity picker = Robolectric.buildActivity(StoreInputPickerActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertTrue(SignedIn.texts(picker).toString(), SignedIn.waitFor(picker, "Store Two"));
        SignedIn.click(picker, "Store One");
        SignedIn.click(picker, "确定");
        assertTrue(picker.isFinishing());
        assertTrue(SignedIn.texts(page).toString(), SignedIn.texts(page).contains("Store One"));
        served.server.stop(0);
    }

    private static FormPageActivity2 storePage(SignedIn served) throws Exception {
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets11c_store").get();
        assertTrue(SignedIn.waitFor(page, "Store"));
        for (int i = 0; i < 3; i++) SignedIn.pump(); // the control's first location fix comes in
        return page;
    }
}
