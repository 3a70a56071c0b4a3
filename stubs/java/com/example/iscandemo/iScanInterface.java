// Stand-in for the iData PDA scanner SDK com.example.iscandemo.iScanInterface: there is no scan
// engine here; registered listeners are kept (one scan service for the device) and called by scan().
package com.example.iscandemo;

import android.content.Context;
import android.os.IScanListener;
import java.util.ArrayList;
import java.util.List;

public class iScanInterface {
    private static final List<IScanListener> listeners = new ArrayList<>();

    public iScanInterface(Context context) { }

    public void registerScan(IScanListener listener) { listeners.add(listener); }

    public void unregisterScan(IScanListener listener) { listeners.remove(listener); }

    /** The device's scan key read a code: every registered listener gets it, as the scan engine hands it on. */
    public static void scan(String data) {
        for (IScanListener l : new ArrayList<>(listeners)) l.onScan(data, 0, 0, System.currentTimeMillis(), null);
    }
}
