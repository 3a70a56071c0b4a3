package com.ixrenix.quarora.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataPropertyBean;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.lbs.LocationUtil;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.vm.VMService;
import com.ixrenix.quarora.NativeRegister;
import com.ixrenix.quarora.apaas.ui.activity.AddressPoiTypeSelectActivity;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The POI type control (poitypeconfig): the server's types loaded (all checked at first), two unchecked on its select screen, the remaining key saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PoiTypeConfigTest {
    @Test
    public void pickedTypeIsSaved() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        com.ixrenix.apaas.lbs.LocationUtil.getPoiConfig(); // the user's address settings: no types chosen yet
        FormPageActivity2 page = served.openPage("store_poitype").get();
        SignedIn.waitFor(page, "推荐行业");
        page.findViewById(com.ixrenix.apaas.widget.R.id.tv_poi_edit).performClick();
        AddressPoiTypeSelectActivity select = Robolectric.buildActivity(AddressPoiTypeSelectActivity.class,
                SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().get();
        assertTrue(SignedIn.texts(select).toString(), SignedIn.waitFor(select, "咖啡厅"));
        SignedIn.click(select, "中餐厅"); // all start checked: only the café stays
        SignedIn.click(select, "便利店");
        SignedIn.pump();
        SignedIn.pump();
        SignedIn.click(select, "保存");
        SignedIn.click(page, "提交");
        SignedIn.waitFor(() -> served.post("/api/teapi/dy-biz/M_STOREPOI/L_STOREPOI_LIST", "{\"kx_storepoi\":{}}").toString().contains("[\\\"050500\\\"]"));
        served.server.stop(0);
    }

    /** A saved type loaded back by key or by text checks that type only, not one whose key or text is part of it. */
    @Test
    public void loadedTypeChecksOnlyItself() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        VMService.INSTANCE.startup();
        NativeRegister.register();
        LocationUtil.DiData = "[{\"key\":\"0501\",\"text\":\"饮品\",\"items\":[{\"key\":\"0501\",\"text\":\"茶\"},{\"key\":\"050101\",\"text\":\"奶茶\"}]}]"; // the types an onload hands over
        try {
            for (String[] saved : new String[][]{{"key", "[\"050101\"]"}, {"text", "[\"奶茶\"]"}}) {
                SimpleValueProtocol vm = (SimpleValueProtocol) ViewModelFactory.INSTANCE.makeViewModel(ViewBean.createBean(
                        JsonParser.parseString("{\"type\":\"poitypeconfig\",\"code\":\"poi\",\"title\":\"推荐行业\"}").getAsJsonObject(), null));
                vm.updateValue(saved[1], new SetterPropertyMixture(new kotlin.Pair<>("poi", saved[0])));
                assertEquals(saved[1], vm.fetchValue(new GetterPropertyMixture(new DataPropertyBean(
                        JsonParser.parseString("{\"ctrl\":{\"code\":\"poi\",\"component\":\"" + saved[0] + "\"}}").getAsJsonObject()))));
            }
        } finally {
            LocationUtil.DiData = "";
        }
    }
}
