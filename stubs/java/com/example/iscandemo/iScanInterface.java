// Stand-in for the iData PDA scanner SDK com.example.iscandemo.iScanInterface: there is no scan
// engine here, so registered listeners are kept but never called.
package com.example.iscandemo;

import android.content.Context;
import android.os.IScanListener;
import java.util.ArrayList;
import java.util.List;

public class iScanInterface {
    private final List<IScanListener> listeners = new ArrayList<>();

    public iScanInterface(Context context) { }

    public void registerScan(IScanListener listener) { listeners.add(listener); }

    public void unregisterScan(IScanListener listener) { listeners.remove(listener); }
}
