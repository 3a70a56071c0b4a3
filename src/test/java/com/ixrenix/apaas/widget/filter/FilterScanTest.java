package com.ixrenix.apaas.widget.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.ImageView;

import com.google.zxing.extra.ScanCaptureResult;
import com.google.zxing.extra.ScannerCaptureActivity;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.view.FormScanView;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A list filter's scan button: the scanner's code narrows the list to the customer with that code; the result panel's close brings the whole list back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilterScanTest {
    @Test
    public void scannedCodeNarrowsTheList() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FormPageActivity2 page = served.openPage("widgets10b_scan").get();
        assertTrue(SignedIn.waitFor(page, "Hill Market"));
        Screens.find(page.getWindow().getDecorView(), FormScanView.class).performClick();
        assertEquals(ScannerCaptureActivity.class.getName(), SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity()).getComponent().getClassName());
        assertEquals(List.of("C002"), ScanCaptureResult.getDelegate().handleScanResult("C002")); // as the scanner hands on what its camera decoded
        SignedIn.waitFor(() -> !String.valueOf(SignedIn.texts(page)).contains("Harbor Foods"));
        assertTrue(SignedIn.texts(page).toString(), SignedIn.texts(page).contains("Hill Market"));
        ScanCaptureResult.getDelegate().onScanComplete(); // the user leaves the scanner, as its back key does
        ScanCaptureResult.cleanDelegate();
        ImageView scanAgain = page.findViewById(R.id.image_scan), close = page.findViewById(R.id.image_scan_close); // the scan's result panel
        assertTrue(scanAgain.isShown() && scanAgain.getWidth() > 0 && scanAgain.getDrawable().getIntrinsicWidth() > 0);
        assertTrue(close.isShown() && close.getWidth() > 0 && close.getDrawable().getIntrinsicWidth() > 0);
        close.performClick(); // the whole list back
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Harbor Foods"));
        assertFalse(page.findViewById(R.id.scan_content).isShown());
        served.server.stop(0);
    }
}
