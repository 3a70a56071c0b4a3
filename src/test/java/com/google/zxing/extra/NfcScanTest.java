package com.google.zxing.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.appcompat.app.AppCompatActivity;
import com.ixrenix.scancode.ScanCode;
import com.ixrenix.smartsfa.SignedIn;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The scanner's NFC source: a tag held to the phone is read (its id and text record) and handed to the caller; the scanner closes after showing it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NfcScanTest {
    @Test
    public void tagReadReachesTheCaller() throws Exception {
        SignedIn.camera();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        Activity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> scanned = new ArrayList<>();
        ScanCode.open(page, "1", "0", false, false, false, List.of("nfc"), new ScanCaptureResultDelegate() {
            @Override public List<String> handleScanResult(String result) { scanned.add(result); return new ArrayList<>(); }
            @Override public boolean isContinueScan() { return false; }
            @Override public void onScanComplete() { }
        });
        ActivityController<HwScannerCaptureActivity> scanner = Robolectric.buildActivity(HwScannerCaptureActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        Tag tag = Tag.createMockTag(new byte[]{4, (byte) 0xA1, 0x3C}, new int[0], new Bundle[0], 0);
        scanner.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{new NdefMessage(NdefRecord.createTextRecord("en", "BIN-0042"))}));
        assertEquals(List.of("{\"uid\":\"04 A1 3C\",\"ndef\":[\"BIN-0042\"]}"), scanned);
        assertTrue(SignedIn.waitFor(scanner.get(), "BIN-0042"));
        SignedIn.waitFor(() -> scanner.get().isFinishing()); // after showing the read for two seconds
    }

    /** An NDEF tag (NFC-A) read as the scanner reads it: besides its text, its radio parameters are read. */
    @Test
    public void ndefTagAlsoGivesItsRadioParameters() throws Exception {
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x08);
        nfcA.putByteArray("atqa", new byte[]{0x04, 0x00});
        Tag tag = Tag.createMockTag(new byte[]{4, (byte) 0xA1, 0x3C}, new int[]{1 /* NFC-A */}, new Bundle[]{nfcA}, 0);
        com.ixrenix.scancode.NfcCardInfo card = com.ixrenix.scancode.NfcReaderHelper.Companion.readTag(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{new NdefMessage(NdefRecord.createTextRecord("en", "BIN-0042"))}));
        assertEquals(List.of("BIN-0042"), card.getPayloads());
        assertEquals("08", card.getDetails().get("SAK"));
    }
}
