// Holds the Bluetooth delegate of the scan screen about to open (written from its callers).
package com.google.zxing.extra;

/**
 * The Bluetooth delegate of the scan screen about to open (set by its opener, read by the screen).
 */
public final class BluetoothDelegateHolder {

    private static BluetoothScanDelegate delegate;

    private BluetoothDelegateHolder() {
    }

    public static void setDelegate(BluetoothScanDelegate d) {
        delegate = d;
    }

    public static BluetoothScanDelegate getDelegate() {
        return delegate;
    }

    public static void cleanDelegate() {
        delegate = null;
    }
}
