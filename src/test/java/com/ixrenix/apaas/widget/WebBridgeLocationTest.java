package com.ixrenix.apaas.widget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.webkit.WebView;

import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.engine.persistence.EnginePersistence;
import com.ixrenix.apaas.engine.persistence.OfflineData;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.vm.VMService;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.view.ultraweb.FormUltraWebView;

import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The page's JS asks the ultra web view's bridge for getLocation and gets the fix and its region back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebBridgeLocationTest {
    @Test
    public void getLocationAnswersTheFix() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationContext.Companion.setContext(app);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_WIFI_STATE", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        app.getSharedPreferences("maps_stub", 0).edit().putString("location", "31.2304,121.4737,Shanghai,Shanghai,Huangpu,Nanjing Rd,Shanghai Huangpu Nanjing Rd").commit();
        new EnginePersistence().userLogin("u1");
        OfflineData.INSTANCE.execSQL("create table pl_region(regionid, regionname, namepath, level)");
        OfflineData.INSTANCE.execSQL("insert into pl_region values('310101', 'Huangpu', 'China/Shanghai/Huangpu', '3')");
        VMService.INSTANCE.startup();
        ViewBean bean = ViewBean.createBean(JsonParser.parseString("{\"type\":\"ultrawebview\",\"code\":\"w1\",\"value\":\"http://127.0.0.1:8080/a.html\"}").getAsJsonObject(), null);
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(bean);
        NavigationActivity page = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        page.setContentView(vm.getView(page));
        WebView web = (WebView) ((FormUltraWebView) vm.getBehavior()).getWebView().getChildAt(0);

        Object injector = shadowOf(web).getJavascriptInterface("BridgeInjector");
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, "{\"handlerName\":\"getLocation\",\"jsResponseID\":\"js_1\"}");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        String answer = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(answer, answer.contains("responseFromNative") && answer.contains("js_1") && answer.contains("31.2304") && answer.contains("310101"));
    }
}
