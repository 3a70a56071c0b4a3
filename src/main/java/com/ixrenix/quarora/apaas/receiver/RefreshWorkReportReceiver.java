/*
 * Forwards every broadcast it receives to the RefreshWorkReportListener passed at construction,
 * ignoring the intent's action and extras.
 */
package com.ixrenix.quarora.apaas.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrenix.quarora.apaas.RefreshWorkReportListener;

@SuppressLint("Registered")
public class RefreshWorkReportReceiver extends BroadcastReceiver {

    public RefreshWorkReportListener refreshlistener;

    public RefreshWorkReportReceiver(RefreshWorkReportListener refreshlistener){
        this.refreshlistener = refreshlistener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs on the thread that delivers the broadcast, which is the main thread for a receiver
        // registered without a Handler.
        refreshlistener.refreshWorkReport();
    }
}
