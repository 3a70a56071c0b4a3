package com.ixrenix.apaas.vm.scene.scan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.zxing.extra.HwScannerCaptureActivity;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The scan action with two sources (page vm12_mixscan: camera and NFC): the scanner opens on its tab bar, the NFC tab chosen reads the bin's tag into the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MixedScanTest {
    @Test
    public void theNfcTabReadsTheTagIntoThePage() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        SignedIn.camera();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        FormPageActivity2 page = served.openPage("vm12_mixscan").get();
        assertTrue(SignedIn.waitFor(page, "Scan the bin"));
        SignedIn.click(page, "Scan the bin");
        ActivityController<HwScannerCaptureActivity> scanner = Robolectric.buildActivity(HwScannerCaptureActivity.class, SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup();
        scanner.get().findViewById(R.id.tab_nfc).performClick();
        SignedIn.pump();
        Tag tag = Tag.createMockTag(new byte[]{4, 0x12, 0x7F}, new int[0], new Bundle[0], 0);
        scanner.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{new NdefMessage(NdefRecord.createTextRecord("en", "BIN-0107"))}));
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Bin: {\"uid\":\"04 12 7F\",\"ndef\":[\"BIN-0107\"]}"));
        SignedIn.waitFor(() -> scanner.get().isFinishing()); // after showing the read
        served.server.stop(0);
    }
}
