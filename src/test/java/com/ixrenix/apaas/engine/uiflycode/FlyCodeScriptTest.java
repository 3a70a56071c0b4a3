package com.ixrenix.apaas.engine.uiflycode;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.ixrenix.apaas.utils.ApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** The FlyCode engine opened as the form engine opens it; a script runs and calls an injected object. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlyCodeScriptTest {
    @Test
    public void flyCodeScriptRuns() throws Exception {
        ApplicationContext.Companion.setContext(ApplicationProvider.getApplicationContext());
        UIFlyCodeBizOperation.openOperation(false);
        Map<String, Object> in = new HashMap<>();
        in.put("a", 1);
        in.put("b", 2);
        Map out = (Map) UIFlyCodeBizOperation.execFlyCode("sum", "OUT.sum = IN.a + IN.b; OUT.ct = SessionImp.getCTCode();", in);
        assertEquals(3, out.get("sum"));
        assertEquals("3", out.get("ct"));
        UIFlyCodeBizOperation.closeOperation();
    }
}
