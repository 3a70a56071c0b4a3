package com.ixrenix.apaas.widget.address;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.lbs.QuaroraLBSService;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.view.address.AddressPickerActivity;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Reverse geocoding through the enterprise's map SDK: a place picked on a Tencent or Baidu enterprise's map gets its region, a fix that came without an address gets the nearby place's (AMap, Baidu), a page script asks the address of a point. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-xhdpi") // the picker's map takes its share above the list: a smaller screen's list ends above the place's row
public class ReverseGeocodeTest {
    private static final String NANJING_RD = "31.2310,121.4740,Shanghai,Shanghai,Huangpu,Nanjing Rd,Shanghai Huangpu Nanjing Rd";
    private static final String JIUJIANG = "31.2320,121.4750,Shanghai,Shanghai,Huangpu,Jiujiang Rd,Shanghai Huangpu Jiujiang Rd";

    private SignedIn served;
    private String lbs; // the enterprise's map SDK: AMap when null

    /** The page whose address control shows its region line, the device at the given position among the given places. */
    private FormPageActivity2 page(String location, String places) throws Exception {
        served = new SignedIn();
        if (lbs != null) { // the enterprise's location setting picks the SDK, as login sets it up
            LastLoginEntHistory ent = UserInfoDB.getLastLoginEntInfo();
            ent.tenantraw = "{\"lbssetting\":{\"enable\":\"1\",\"setting\":{\"type\":\"" + lbs + "\",\"key\":{\"web\":\"\",\"android\":\"KEY\",\"ios\":\"\"},"
                    + "\"secretkey\":{\"web\":\"\",\"android\":\"SECRET\",\"ios\":\"\"}}}}";
            UserInfoDB.saveLastLoginEntInfo(ent);
            QuaroraLBSService.INSTANCE.initConfig(RuntimeEnvironment.getApplication());
        }
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("regeo16_geocode").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Store address"));
        page.getSharedPreferences("maps_stub", 0).edit().putString("location", location).putString("places", places).commit();
        shadowOf((LocationManager) page.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        return page;
    }

    /** The address control's map picker, opened by a tap. */
    private static AddressPickerActivity picker(FormPageActivity2 page) throws Exception {
        page.findViewById(R.id.layout_set_addr).performClick();
        return Robolectric.buildActivity(AddressPickerActivity.class, SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().get();
    }

    @After
    public void stop() {
        if (lbs != null) { // the later tests' enterprise has no setting: AMap again
            UserInfoDB.saveLastLoginEntInfo(new LastLoginEntHistory());
            QuaroraLBSService.INSTANCE.initConfig(RuntimeEnvironment.getApplication());
        }
        served.server.stop(0);
    }

    /** Tencent's nearby places come without their region: the place picked is reverse geocoded, and the confirmed address shows its province and district. */
    @Test
    public void tencentTenantsPickedPlaceGetsItsRegion() throws Exception {
        pickedPlaceGetsItsRegion("tencent");
    }

    /** Baidu's nearby places come without their region too: the place picked is reverse geocoded by the Baidu service. */
    @Test
    public void baiduTenantsPickedPlaceGetsItsRegion() throws Exception {
        pickedPlaceGetsItsRegion("baidu");
    }

    private void pickedPlaceGetsItsRegion(String lbs) throws Exception {
        this.lbs = lbs;
        FormPageActivity2 page = page("31.2304,121.4737,Shanghai,Shanghai,Huangpu,Nanjing Rd,Shanghai Huangpu Nanjing Rd", JIUJIANG);
        AddressPickerActivity picker = picker(page);
        assertTrue(SignedIn.texts(picker).toString(), SignedIn.waitFor(picker, "Jiujiang Rd"));
        SignedIn.click(picker, "Jiujiang Rd");
        picker.findViewById(R.id.tv_address_confirm).performClick();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Jiujiang Rd"));
        assertTrue(SignedIn.texts(page).toString(), SignedIn.texts(page).contains("ShanghaiHuangpu"));
    }

    /** The device's fix comes with its coordinates only: the picker locates the user at the place 70 m away, which becomes the address. */
    @Test
    public void aFixWithoutAnAddressTakesTheNearbyPlaces() throws Exception {
        FormPageActivity2 page = page("31.2304,121.4737", NANJING_RD + ";" + JIUJIANG);
        AddressPickerActivity picker = picker(page);
        assertTrue(SignedIn.texts(picker).toString(), SignedIn.waitFor(picker, "Shanghai Huangpu Nanjing Rd"));
        picker.findViewById(R.id.tv_address_confirm).performClick();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "ShanghaiHuangpu"));
        assertTrue(SignedIn.texts(page).toString(), SignedIn.texts(page).contains("ShanghaiHuangpu"));
    }

    /** A Baidu enterprise's fix comes with its coordinates only: a page script asking the device's position gets the address of the place 70 m away. */
    @Test
    public void baiduFixWithoutAnAddressTakesTheNearbyPlaces() throws Exception {
        lbs = "baidu";
        FormPageActivity2 page = page("31.2304,121.4737", NANJING_RD + ";" + JIUJIANG);
        SignedIn.click(page, "当前位置");
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "位置：Shanghai Huangpu Nanjing Rd"));
    }

    /** A page script asks the address of a point 24 m from a store and gets the store's; a point far from every place has none. */
    @Test
    public void aScriptAsksTheAddressOfAPoint() throws Exception {
        FormPageActivity2 page = page("31.2304,121.4737,Shanghai,Shanghai,Huangpu,Nanjing Rd,Shanghai Huangpu Nanjing Rd", JIUJIANG);
        SignedIn.click(page, "门店地址");
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "地址：Shanghai Huangpu Jiujiang Rd/Shanghai/Huangpu"));
        SignedIn.click(page, "郊外地址");
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "失败：无法查询到地址"));
    }
}
