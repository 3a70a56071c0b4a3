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

/** The scanner's Bluetooth source, opened as the ultra web page's scan opens it: a BLE device nearby is listed, tapped, and handed to the caller, and the scanner closes; in multi-select, the devices ticked are handed on together. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BluetoothScanTest {
    private final List<String> scanned = new ArrayList<>();
    private BluetoothAdapter bt;

    /** The scanner opened on its Bluetooth source as the ultra web page's scan opens it, single or multi-select. */
    private HwScannerCaptureActivity opened(boolean multiSelect) {
        SignedIn.camera();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        Activity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BluetoothDelegateHolder.setDelegate(new BluetoothRawScanDelegate(page, new ArrayList<>()));
        ScanCode.open(page, "1", "0", true, false, multiSelect, List.of("bluetooth"), new ScanCaptureResultDelegate() {
            @Override public List<String> handleScanResult(String result) { scanned.add(result); return new ArrayList<>(); }
            @Override public boolean isContinueScan() { return false; }
            @Override public void onScanComplete() { }
        });
        return Robolectric.buildActivity(HwScannerCaptureActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
    }

    /** A BLE device with the name is heard nearby. */
    private void heard(String address, String name) {
        BluetoothDevice tag = bt.getRemoteDevice(address);
        shadowOf(tag).setName(name);
        for (ScanCallback found : shadowOf(bt.getBluetoothLeScanner()).getScanCallbacks()) found.onScanResult(1, new ScanResult(tag, null, -60, 0));
    }

    @Test
    public void tappedDeviceReachesTheCaller() throws Exception {
        HwScannerCaptureActivity scanner = opened(false);
        heard("AA:BB:CC:DD:EE:07", "Shelf tag 7");
        assertTrue(SignedIn.waitFor(scanner, "Shelf tag 7"));
        SignedIn.click(scanner, "Shelf tag 7");
        assertEquals(1, scanned.size());
        assertTrue(scanned.get(0), scanned.get(0).contains("\"source\":\"bluetooth\",\"key\":\"AA:BB:CC:DD:EE:07\",\"text\":\"Shelf tag 7\""));
        assertTrue(scanner.isFinishing());
    }

    /** In multi-select, two devices ticked and confirmed reach the caller together. */
    @Test
    public void tickedDevicesReachTheCallerTogether() throws Exception {
        HwScannerCaptureActivity scanner = opened(true);
        heard("AA:BB:CC:DD:EE:07", "Shelf tag 7");
        heard("AA:BB:CC:DD:EE:08", "Shelf tag 8");
        assertTrue(SignedIn.waitFor(scanner, "Shelf tag 8"));
        SignedIn.click(scanner, "Shelf tag 7");
        SignedIn.click(scanner, "Shelf tag 8");
        scanner.findViewById(com.ixrenix.apaas.widget.R.id.btnConfirm).performClick();
        assertEquals(1, scanned.size());
        assertTrue(scanned.get(0), scanned.get(0).startsWith("[") && scanned.get(0).contains("\"key\":\"AA:BB:CC:DD:EE:07\",\"text\":\"Shelf tag 7\"") && scanned.get(0).contains("\"key\":\"AA:BB:CC:DD:EE:08\",\"text\":\"Shelf tag 8\""));
        assertTrue(scanner.isFinishing());
    }

    /** Two tags of the same make, heard with the same name, are two devices: both are listed, and the one ticked is the one handed on. */
    @Test
    public void sameNamedDevicesAreListedApart() throws Exception {
        HwScannerCaptureActivity scanner = opened(true);
        heard("AA:BB:CC:DD:EE:07", "Shelf tag");
        heard("AA:BB:CC:DD:EE:08", "Shelf tag");
        assertTrue(SignedIn.waitFor(scanner, "Shelf tag"));
        assertEquals(SignedIn.texts(scanner).toString(), 2, java.util.Collections.frequency(SignedIn.texts(scanner), "Shelf tag"));
        SignedIn.click(scanner, "Shelf tag");
        scanner.findViewById(com.ixrenix.apaas.widget.R.id.btnConfirm).performClick();
        assertEquals(1, scanned.size());
        assertTrue(scanned.get(0), scanned.get(0).contains("\"key\":\"AA:BB:CC:DD:EE:07\"") && !scanned.get(0).contains("AA:BB:CC:DD:EE:08"));
    }
}
