package com.ixrenix.apaas.widget.address;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.lbs.LocationUtil;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.view.address.AddressPickerActivity;
import com.ixrenix.smartsfa.Finger;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The address control's map picker, on a 360x640 dp screen: its 搜索 button touched opens its search box, a keyword typed there, a tip picked, and the tip's place is the control's address. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class AddressTipSearchTest {
    private SignedIn served;
    private FormPageActivity2 page;
    private AddressPickerActivity picker;
    private String lbsType;

    /** The served address page's picker with its search box open, for an enterprise whose location setting picks the given type (null: none, AMap). */
    private Dialog searchBox(String type) throws Exception {
        served = new SignedIn();
        lbsType = type;
        if (type != null) AddressPoiSearchTest.tenantLbs(type);
        served.loadBasicData();
        page = served.openPage("widgets8_address").get();
        picker = openPicker(page);
        View search = picker.findViewById(R.id.address_search); // the search button, its icon and word
        assertTrue(Screens.texts(search).toString(), Screens.texts(search).contains("搜索"));
        AddressPickTest.touch(picker, search);
        return SignedIn.waitFor(ShadowDialog::getLatestDialog);
    }

    /** The search box's listing for the keyword, searched by the keyboard's action key, once it lists the place on Century Ave. */
    private static String tipsFor(Dialog tips, String keyword) throws Exception {
        EditText field = tips.findViewById(R.id.address_tip_edit);
        field.setText(keyword);
        field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        assertTrue(SignedIn.waitFor(() -> Screens.texts(tips.getWindow().getDecorView()).contains("Century Ave")));
        return Screens.texts(tips.getWindow().getDecorView()).toString();
    }

    @After
    public void stop() {
        if (lbsType != null) AddressPoiSearchTest.tenantLbs(null); // the later tests' enterprise has no setting: AMap again
        served.server.stop(0);
    }

    /** The search box's row at its top, touched as a finger does: back, field, clear and 搜索 side by side, the results under it, each title over its distance and detail; the touched place is the control's address. */
    @Test
    public void pickedTipIsShown() throws Exception {
        Dialog tips = searchBox(null);
        ((EditText) tips.findViewById(R.id.address_tip_edit)).setText("century");
        Finger.tap(tips.findViewById(R.id.tv_tip_search));
        assertTrue(SignedIn.waitFor(() -> Screens.texts(tips.getWindow().getDecorView()).contains("Century Ave")));
        View list = tips.findViewById(R.id.address_tip_listview), back = tips.findViewById(R.id.iv_back), title = list.findViewById(R.id.itemview_address_tips_title);
        int right = 0;
        for (int id : new int[]{R.id.iv_back, R.id.address_tip_edit, R.id.iv_del, R.id.tv_tip_search}) {
            View v = tips.findViewById(id);
            assertTrue(Screens.onScreen(v) && at(v)[0] >= right && Math.abs(at(v)[1] + v.getHeight() / 2 - back.getHeight() / 2) <= 1 && at(v)[1] + v.getHeight() <= at(list)[1]);
            right = at(v)[0] + v.getWidth();
        }
        assertTrue(at(back)[1] == 0 && back.getWidth() >= 48 && at(title)[1] + title.getHeight() <= at(list.findViewById(R.id.itemview_address_tips_detail))[1]);
        Finger.tap(title);
        SignedIn.waitFor(() -> !tips.isShowing());
        Finger.tap(picker.findViewById(R.id.tv_address_confirm));
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Shanghai Pudong Century Ave"));
    }

    private static int[] at(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at;
    }

    /** Over the day's AMap quota, the search box asks Tencent's suggestions: the place whose address holds the keyword is listed, the reported position's is not. */
    @Test
    public void overQuotaTipsFromTencent() throws Exception {
        Dialog tips = searchBox(null);
        LocationUtil.OVER_LIMIT = true;
        try {
            assertFalse(tipsFor(tips, "pudong").contains("Nanjing Rd"));
        } finally {
            LocationUtil.OVER_LIMIT = false;
        }
    }

    /** A Baidu enterprise's search box asks Baidu's suggestions: the place whose address holds the keyword is listed, the reported position's is not. */
    @Test
    public void baiduTenantsTips() throws Exception {
        assertFalse(tipsFor(searchBox("baidu"), "pudong").contains("Nanjing Rd"));
    }

    /** The served address page's map picker, opened from the control at a stand-in position with one stand-in place. */
    static AddressPickerActivity openPicker(FormPageActivity2 page) throws Exception {
        SignedIn.waitFor(page, "Address");
        page.getSharedPreferences("maps_stub", 0).edit().putString("location", "31.2304,121.4737,Shanghai,Shanghai,Huangpu,Nanjing Rd,Shanghai Huangpu Nanjing Rd")
                .putString("places", "31.2397,121.4998,Shanghai,Shanghai,Pudong,Century Ave,Shanghai Pudong Century Ave").commit();
        shadowOf((LocationManager) page.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        page.findViewById(R.id.layout_set_addr).performClick();
        AddressPickerActivity picker = Robolectric.buildActivity(AddressPickerActivity.class, SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().get();
        SignedIn.waitFor(() -> picker.findViewById(R.id.address_window_mapview).isShown());
        return picker;
    }
}
