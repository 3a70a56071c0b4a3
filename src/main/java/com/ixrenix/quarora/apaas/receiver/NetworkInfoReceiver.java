/*
 * Turns any broadcast it receives into a connected or disconnected callback. It ignores the intent
 * and asks Reachable whether the network is available, tells the listener given at construction,
 * then records the change and the current APN type through CustomLogger.
 */
package com.ixrenix.quarora.apaas.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrenix.apaas.utils.CustomLogger;
import com.ixrenix.apaas.utils.reachable.Reachable;

public class NetworkInfoReceiver extends BroadcastReceiver {
    private OnNetworkStatusChangeListener listener;

    public NetworkInfoReceiver(OnNetworkStatusChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The listener is called before logging, so a throw from the listener skips the record.
        // Any exception here is printed and swallowed, so onReceive returns normally.
        try {
            if (Reachable.INSTANCE.isNetworkAvailable()) {
                listener.onNetworkStatusChanged(true);
                CustomLogger.INSTANCE.recordNetworkStatus(context, "network is VALIDATED and changed to " + Reachable.INSTANCE.getAPNType(context));
            } else {
                listener.onNetworkStatusChanged(false);
                CustomLogger.INSTANCE.recordNetworkStatus(context, "network is NOT CONNECTED and changed to " + Reachable.INSTANCE.getAPNType(context));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public interface OnNetworkStatusChangeListener {
        void onNetworkStatusChanged(boolean isConnected);
    }
}
