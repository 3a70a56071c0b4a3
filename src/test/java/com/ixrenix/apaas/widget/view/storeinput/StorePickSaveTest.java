package com.ixrenix.apaas.widget.view.storeinput;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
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
 *  its map icon opens the store picker screen, whose picked and confirmed store fills the field, and whose 重新定位 moves its map to where the user now is. */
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

    /** On a 360x640 dp screen, the user having walked on: a touch on the picker screen's 重新定位 locates again and centres its map on the new position. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void relocationCentresThePickersMap() throws Exception {
        SignedIn served = new SignedIn();
        FormPageActivity2 page = storePage(served);
        page.findViewById(R.id.map_imageview).performClick();
        StoreInputPickerActivity picker = Robolectric.buildActivity(StoreInputPickerActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertTrue(SignedIn.waitFor(picker, "Store Two"));
        page.getSharedPreferences("maps_stub", 0).edit().putString("location", "39.9150,116.4040,Beijing,Beijing,Dongcheng,Wangfujing,Beijing Dongcheng Wangfujing").commit();
        View relocate = picker.findViewById(R.id.relocation_btn);
        assertTrue(Screens.texts(relocate).contains("重新定位"));
        touch(picker, relocate);
        AMap map = Screens.find(picker.findViewById(R.id.mapview), TextureMapView.class).getMap();
        SignedIn.waitFor(() -> map.getCameraPosition().target.latitude == 39.9150 && map.getCameraPosition().target.longitude == 116.4040);
        picker.finish();
        served.server.stop(0);
    }

    private static FormPageActivity2 storePage(SignedIn served) throws Exception {
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets11c_store").get();
        assertTrue(SignedIn.waitFor(page, "Store"));
        for (int i = 0; i < 3; i++) SignedIn.pump(); // the control's first location fix comes in
        return page;
    }

    /** A finger's touch at the view's centre, through its window's root. */
    private static void touch(android.app.Activity screen, android.view.View view) {
        assertTrue(com.ixrenix.smartsfa.Screens.onScreen(view));
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP})
            screen.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
