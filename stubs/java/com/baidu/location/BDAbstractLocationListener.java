// Stand-in for Baidu's com.baidu.location.BDAbstractLocationListener; not the SDK itself.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);

    public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {}
}
