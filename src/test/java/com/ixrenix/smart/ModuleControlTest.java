package com.ixrenix.smart;

import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.engine.core.persistence.PersModule;
import com.ixrenix.apaas.engine.persistence.EnginePersistence;
import com.ixrenix.apaas.engine.persistence.InitDataCallback;
import com.ixrenix.apaas.servicese.TokenStore;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll;
import com.ixrenix.smart.widget.spu.SPUNativeRegister;
import com.ixrenix.smart.widget.spu.http.Http;
import com.ixrenix.smart.widget.spu.uiflycode.ModuleImp;
import com.ixrenix.apaas.UIFlyCodeEngine;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeOperation;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A served page embeds an H5 module ("spuwebview", its URL from the module's definition) and its button's FlyCode checks the module (Module.checkPermission), asks its API (Module.apiRequest) and opens the module page of the answer (Module.linkToModule), which loads its index's address; the module keeps a value in its page's cache, links to a served page and closes its page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModuleControlTest {
    private static FormPageActivity2 opened(SignedIn session) throws Exception {
        SPUNativeRegister.register(); // init() does
        new PersModule().onUserLogIn(UserInfo.Companion.getUserUniqueID());
        EnginePersistence.register(SpuCoreControll.INSTANCE.initModuleProtocolManager(UserInfo.Companion.getUserUniqueID()));
        boolean[] loaded = {false};
        EnginePersistence.initBasicData(new InitDataCallback() {
            public void progressReport(float progress, String msg) { }
            public void progressReportFinished(Exception e) { loaded[0] = true; }
        });
        waitFor(() -> loaded[0] ? true : null);
        return session.openPage("h5_storeaudit").get();
    }

    @Test
    public void embeddedModuleAndItsApiFromFlyCode() throws Exception {
        SignedIn session = new SignedIn();
        FormPageActivity2 page = opened(session);
        WebView web = waitFor(() -> Screens.find(page.getWindow().getDecorView(), WebView.class));
        assertEquals(session.base + "/storeaudit/v1.0/index.html#/audits?token=" + TokenStore.INSTANCE.getToken() + "&tenantcode=T1001&indextag=home",
                waitFor(() -> shadowOf(web).getLastLoadedUrl()));
        SignedIn.click(page, "本月稽查");
        Intent next = waitFor(() -> shadowOf(page).getNextStartedActivity());
        assertEquals("storeaudit/detail/December shelf audit/AU-301", next.getStringExtra("modulekey") + "/" + next.getStringExtra("indextag") + "/"
                + next.getStringExtra("title") + "/" + next.getBundleExtra("query").getString("auditid"));
        com.ixrenix.smart.widget.spu.activity.SProductFormActivity module = org.robolectric.Robolectric.buildActivity(com.ixrenix.smart.widget.spu.activity.SProductFormActivity.class, next).setup().get();
        assertEquals(session.base + "/storeaudit/v1.0/index.html#/audit?auditid=AU-301&indextag=detail", // the module page loads its index's address
                waitFor(() -> shadowOf(Screens.find(module.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl()));
        session.server.stop(0);
    }

    /** A page's script links to a module page naming no index: the module page is opened all the same. */
    @Test
    public void moduleLinkedWithoutAnIndexFromFlyCode() throws Exception {
        SignedIn session = new SignedIn();
        FormPageActivity2 page = opened(session);
        com.ixrenix.apaas.engine.bizuiengine.page.FormPage2 form = page.getFormPage();
        // the operation of the page whose script runs, as the script thread hands it to the script objects
        UIFlyCodeOperation running = (UIFlyCodeOperation) java.lang.reflect.Proxy.newProxyInstance(UIFlyCodeOperation.class.getClassLoader(),
                new Class<?>[] {UIFlyCodeOperation.class}, (proxy, method, args) -> "getFormPage".equals(method.getName()) ? form : null);
        UIFlyCodeEngine.injectJSObject(new ModuleImp(() -> running));
        UIFlyCodeEngine.loadScript(ModuleImp.script + "\nfunction linkNoIndex(IN) { Module.linkToModule({modulekey: 'storeaudit', title: 'Audits'}); return {}; }", "link.js");
        UIFlyCodeEngine.callGlobalMethod("linkNoIndex", new java.util.HashMap<String, Object>());
        Intent next = waitFor(() -> shadowOf(page).getNextStartedActivity());
        assertEquals("storeaudit//Audits", next.getStringExtra("modulekey") + "/" + next.getStringExtra("indextag") + "/" + next.getStringExtra("title"));
        session.server.stop(0);
    }

    /** The module's API asked with a query value holding a space and an ampersand: the server gets that value whole. */
    @Test
    public void moduleApiQueryValueSentWhole() throws Exception {
        SignedIn session = new SignedIn();
        opened(session);
        session.post("/api/storeaudit/v1.0/audit/save", "{\"storeid\":\"S 7&8\",\"month\":\"2026-12\",\"title\":\"Corner shop audit\",\"score\":\"90\"}");
        Object[] answer = new Object[1];
        Http.INSTANCE.apiRequest("storeaudit", "auditlist", java.util.Map.of("storeid", "S 7&8"), java.util.Map.of("month", "2026-12"), (code, data, msg) -> {
            answer[0] = code + " " + data;
            return kotlin.Unit.INSTANCE;
        });
        String got = (String) waitFor(() -> answer[0]);
        assertTrue(got, got.startsWith("200 ") && got.contains("Corner shop audit"));
        session.server.stop(0);
    }

    /** The embedded module keeps a value in its page's cache and reads it back. */
    @Test
    public void moduleKeepsAValueInThePageCache() throws Exception {
        SignedIn session = new SignedIn();
        FormPageActivity2 page = opened(session);
        org.robolectric.shadows.ShadowWebView web = shadowOf(waitFor(() -> Screens.find(page.getWindow().getDecorView(), WebView.class)));
        Object injector = web.getJavascriptInterface("BridgeInjector");
        java.lang.reflect.Method post = injector.getClass().getMethod("postMessage", String.class);
        post.invoke(injector, "{\"handlerName\":\"setPageCache\",\"data\":\"{\\\"__CacheKey\\\":\\\"audit\\\",\\\"__CacheValue\\\":\\\"{\\\\\\\"month\\\\\\\":\\\\\\\"2026-12\\\\\\\"}\\\"}\"}");
        post.invoke(injector, "{\"handlerName\":\"getPageCache\",\"jsResponseID\":\"js_cache\",\"data\":\"{\\\"__CacheKey\\\":\\\"audit\\\"}\"}");
        String answer = waitFor(() -> { String js = web.getLastEvaluatedJavascript(); return js != null && js.contains("js_cache") ? js : null; });
        assertTrue(answer, answer.contains("\"data\":{\"month\":\"2026-12\"}"));
        session.server.stop(0);
    }

    /** The embedded module closes its window: the served page that holds it closes. */
    @Test
    public void moduleClosesItsPage() throws Exception {
        SignedIn session = new SignedIn();
        FormPageActivity2 page = opened(session);
        Object injector = shadowOf(waitFor(() -> Screens.find(page.getWindow().getDecorView(), WebView.class))).getJavascriptInterface("BridgeInjector");
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, "{\"handlerName\":\"closeWindow\",\"data\":null}");
        assertTrue(waitFor(() -> page.isFinishing() ? true : null));
        session.server.stop(0);
    }

    /** The embedded module links to a served page, asking no answer: that page opens in the module's page group. */
    @Test
    public void moduleLinksToAServedPage() throws Exception {
        SignedIn session = new SignedIn();
        FormPageActivity2 page = opened(session);
        Object injector = shadowOf(waitFor(() -> Screens.find(page.getWindow().getDecorView(), WebView.class))).getJavascriptInterface("BridgeInjector");
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, "{\"handlerName\":\"linkToPage\",\"data\":\"{\\\"params\\\":{\\\"pagecode\\\":\\\"vm_report\\\",\\\"title\\\":\\\"销售报表\\\"}}\"}");
        Intent next = waitFor(() -> shadowOf(page).getNextStartedActivity());
        assertTrue(next + " " + next.getExtras(), String.valueOf(next.getExtras()).contains("vm_report"));
        session.server.stop(0);
    }
}
