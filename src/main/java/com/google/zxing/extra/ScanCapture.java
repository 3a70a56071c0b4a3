// Opens the scanner screens for ScanCode (written from its callers).
package com.google.zxing.extra;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Opens a scanner page for ScanCode: the multi-source scanner (camera, Bluetooth, NFC) or the
 * camera-only ZXing scanner. scanType is the page's "forbidAlbumScan" ("0" offers the album). Each
 * scanned text goes to the delegate through ScanCaptureResult.
 */
public final class ScanCapture {

    private ScanCapture() {
    }

    public static void open(Context context, String scanType, ScanCaptureResultDelegate delegate) {
        open(context, scanType, false, false, false, Collections.singletonList("camera"), delegate);
    }

    public static void open(Context context, String scanType, boolean hasBluetooth, boolean isMixedMode,
                            boolean isMultiSelect, List<String> scanSources, ScanCaptureResultDelegate delegate) {
        ScanCaptureResult.setDelagate(delegate);
        Intent intent = new Intent(context, HwScannerCaptureActivity.class);
        intent.putExtra("forbidAlbumScan", scanType);
        intent.putExtra("hasBluetooth", hasBluetooth);
        intent.putExtra("isMixedMode", isMixedMode);
        intent.putExtra("isMultiSelect", isMultiSelect);
        intent.putStringArrayListExtra("scanSources", scanSources == null ? null : new ArrayList<>(scanSources));
        context.startActivity(intent);
    }

    public static void openOrigin(Context context, String scanType, ScanCaptureResultDelegate delegate) {
        ScanCaptureResult.setDelagate(delegate);
        Intent intent = new Intent(context, ScannerCaptureActivity.class);
        intent.putExtra("forbidAlbumScan", scanType);
        context.startActivity(intent);
    }
}
