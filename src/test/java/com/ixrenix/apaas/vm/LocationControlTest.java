package com.ixrenix.apaas.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.location.LocationManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataPropertyBean;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture;
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol;
import com.ixrenix.apaas.engine.persistence.EnginePersistence;
import com.ixrenix.apaas.engine.persistence.OfflineData;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.widget.activity.NavigationActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/** The location control from its protocol: it locates on show, its value is the fix, and a fix outside the strict base range fails validation. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocationControlTest {
    @Test
    public void locatesAndChecksTheBaseRange() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationContext.Companion.setContext(app);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_WIFI_STATE", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        app.getSharedPreferences("maps_stub", 0).edit().putString("location", "31.2304,121.4737,Shanghai,Shanghai,Huangpu,Nanjing Rd,Shanghai Huangpu Nanjing Rd").commit();
        new EnginePersistence().userLogin("u1");
        OfflineData.INSTANCE.execSQL("create table pl_region(regionid, regionname, namepath, level)");
        OfflineData.INSTANCE.execSQL("insert into pl_region values('310101', 'Huangpu', 'China/Shanghai/Huangpu', '3')");
        VMService.INSTANCE.startup();
        ViewBean bean = ViewBean.createBean(JsonParser.parseString("{\"type\":\"location\",\"code\":\"loc\",\"title\":\"位置\",\"refreshrate\":\"ultrahigh\","
                + "\"baseloc\":{\"latitude\":\"39.9088\",\"longitude\":\"116.3974\",\"range\":\"500\",\"strict\":\"1\"}}").getAsJsonObject(), null);
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(bean);
        NavigationActivity page = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        page.setContentView(vm.getView(page));
        JsonObject value = JsonParser.parseString(com.ixrenix.smartsfa.SignedIn.waitFor(() -> ((SimpleValueProtocol) vm).fetchValue(null))).getAsJsonObject();
        assertEquals(31.2304, value.get("latitude").getAsDouble(), 1e-6);
        assertEquals("0", value.get("exception").getAsString());
        assertEquals("310101", ((SimpleValueProtocol) vm).fetchValue(new GetterPropertyMixture(new DataPropertyBean(JsonParser.parseString("{\"ctrl\":{\"component\":\"regionid\"}}").getAsJsonObject()))));
        assertFalse(((ConstraintCheckProtocol) vm).ctrlConstraintCheck(null).isTrue());
    }
}
