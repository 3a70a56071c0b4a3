package com.google.zxing.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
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
import org.robolectric.annotation.Config;

/** The scanner's Bluetooth source, opened as the ultra web page's scan opens it: a BLE device nearby is listed, tapped, and handed to the caller, and the scanner closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BluetoothScanTest {
    @Test
    public void tappedDeviceReachesTheCaller() throws Exception {
        SignedIn.camera();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        Activity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> scanned = new ArrayList<>();
        BluetoothDelegateHolder.setDelegate(new BluetoothRawScanDelegate(page, new ArrayList<>()));
        ScanCode.open(page, "1", "0", true, false, false, List.of("bluetooth"), new ScanCaptureResultDelegate() {
            @Override public List<String> handleScanResult(String result) { scanned.add(result); return new ArrayList<>(); }
            @Override public boolean isContinueScan() { return false; }
            @Override public void onScanComplete() { }
        });
        HwScannerCaptureActivity scanner = Robolectric.buildActivity(HwScannerCaptureActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        BluetoothDevice tag = bt.getRemoteDevice("AA:BB:CC:DD:EE:07");
        shadowOf(tag).setName("Shelf tag 7");
        for (ScanCallback found : shadowOf(bt.getBluetoothLeScanner()).getScanCallbacks()) found.onScanResult(1, new ScanResult(tag, null, -60, 0));
        assertTrue(SignedIn.waitFor(scanner, "Shelf tag 7"));
        SignedIn.click(scanner, "Shelf tag 7");
        assertEquals(1, scanned.size());
        assertTrue(scanned.get(0), scanned.get(0).contains("\"source\":\"bluetooth\",\"key\":\"Shelf tag 7\""));
        assertTrue(scanner.isFinishing());
    }
}
