package com.ixrenix.apaas.android.lightform;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import androidx.fragment.app.DialogFragment;
import com.ixrenix.smartsfa.SignedIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** A light form's getLocation before the user has allowed location: the app explains the ask, the system prompt follows its confirm, and once allowed the position reaches the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LightFormLocationPermissionTest {
    @Test
    public void theAllowedAskGivesThePagePosition() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LightFormActivity.class)
                .putExtra(LightFormActivity.PAGE_CODE, "visit_survey").putExtra(LightFormActivity.PAGE_TYPE, "Editing");
        LightFormActivity page = Robolectric.buildActivity(LightFormActivity.class, intent).setup().get();
        page.getSharedPreferences("maps_stub", 0).edit().putString("location", "31.2304,121.4737,Shanghai,Shanghai,Huangpu,Nanjing Rd,Shanghai Huangpu Nanjing Rd").commit();
        shadowOf((LocationManager) page.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        android.webkit.WebView web = com.ixrenix.smartsfa.Screens.find(page.webView, android.webkit.WebView.class);
        page.getBridge().receiveJSMessage("{\"handlerName\":\"getLocation\",\"jsResponseID\":\"js_loc\"}");
        DialogFragment ask = SignedIn.waitFor(() -> (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("lbsPermission"));
        ask.requireView().findViewById(com.ixrenix.smartsfa.R.id.btn_lbs_permission).performClick();
        ShadowActivity.PermissionsRequest prompt = shadowOf(page).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(prompt.requestedPermissions);
        int[] granted = new int[prompt.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        page.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, granted);
        String answer = SignedIn.waitFor(() -> { String s = shadowOf(web).getLastEvaluatedJavascript(); return s != null && s.contains("js_loc") ? s : null; });
        assertTrue(answer, answer.contains("\"latitude\":31.2304"));
        served.server.stop(0);
    }
}
