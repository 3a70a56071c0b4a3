package com.ixrenix.apaas.engine.uiflycode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.ixrenix.apaas.UIFlyCodeEngine;
import com.ixrenix.apaas.engine.uiflycode.injectobject.SessionImp;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** The FlyCode engine as the form engine drives it: open, inject an object, load a script, call it; a served page's flycode action through the script objects. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlyCodeScriptTest {
    @Test
    public void flyCodeScriptRuns() throws Exception {
        UIFlyCodeEngine.openEngine();
        UIFlyCodeEngine.injectJSObject(new SessionImp());
        UIFlyCodeEngine.loadScript("function f(IN) { var OUT = {}; OUT.sum = IN.a + IN.b; OUT.ct = SessionImp.getCTCode(); return OUT; }", "f.js");
        Map<String, Object> in = new HashMap<>();
        in.put("a", 1);
        in.put("b", 2);
        Map out = (Map) UIFlyCodeEngine.callGlobalMethod("f", in);
        assertEquals(3, out.get("sum"));
        assertEquals("3", out.get("ct"));
        UIFlyCodeEngine.closeEngine();
    }

    @Test
    public void aPageScriptReadsTheOfflineTableIntoAControl() throws Exception {
        SignedIn session = new SignedIn();
        session.loadBasicData();
        Activity page = session.openPage("flycode_demo").get();
        SignedIn.waitFor(page, "开始统计");
        SignedIn.click(page, "开始统计");
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "2 家：Harbor Foods"));
        session.server.stop(0);
    }
}
