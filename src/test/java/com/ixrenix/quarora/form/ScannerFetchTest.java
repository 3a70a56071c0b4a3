package com.ixrenix.quarora.form;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.zxing.extra.ScanCaptureResult;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The scanner control set to fetch scanned addresses (autolinkurl 2): the code's address is fetched and what it serves becomes the scan's value. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScannerFetchTest {
    @Test
    public void scannedAddressIsFetched() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        HttpURLConnection label = (HttpURLConnection) new URL(served.base + "/oss/apaas/labels/L42.txt").openConnection(); // the label the code points at
        label.setRequestMethod("PUT");
        label.setDoOutput(true);
        label.getOutputStream().write("SKU-1001 矿泉水550ml".getBytes(StandardCharsets.UTF_8));
        label.getResponseCode();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        FormPageActivity2 page = served.openPage("qcontrols11_scanfetch").get();
        SignedIn.waitFor(page, "扫描标签");
        View field = page.findViewById(R.id.scanner_content_layout);
        while (!field.hasOnClickListeners()) field = (View) field.getParent();
        field.performClick();
        SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity());
        ScanCaptureResult.getDelegate().handleScanResult(served.base + "/oss/apaas/labels/L42.txt"); // as the scanner hands on what its camera decoded
        ScanCaptureResult.getDelegate().onScanComplete(); // the user leaves the scanner, as its back key does
        ScanCaptureResult.cleanDelegate();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "SKU-1001 矿泉水550ml"));
        served.server.stop(0);
    }
}
