package com.ixrenix.apaas.android.lightform;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The light form's web page asks for the location through its bridge (getLocation) and gets the position with its region. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LightFormLocationTest {
    @Test
    public void getLocationAnswersThePositionAndRegion() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LightFormActivity.class)
                .putExtra(LightFormActivity.PAGE_CODE, "visit_survey").putExtra(LightFormActivity.PAGE_TYPE, "Editing");
        LightFormActivity page = Robolectric.buildActivity(LightFormActivity.class, intent).setup().get();
        page.getSharedPreferences("maps_stub", 0).edit().putString("location", "31.2304,121.4737,Shanghai,Shanghai,Huangpu,Nanjing Rd,Shanghai Huangpu Nanjing Rd").commit();
        shadowOf((LocationManager) page.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        android.webkit.WebView web = com.ixrenix.smartsfa.Screens.find(page.webView, android.webkit.WebView.class);
        page.getBridge().receiveJSMessage("{\"handlerName\":\"getLocation\",\"jsResponseID\":\"js_loc\"}");
        String answer = SignedIn.waitFor(() -> { String s = shadowOf(web).getLastEvaluatedJavascript(); return s != null && s.contains("js_loc") ? s : null; });
        assertTrue(answer, answer.contains("\"latitude\":31.2304") && answer.contains("\"regionid\":\"310101\""));
        served.server.stop(0);
    }
}
