package com.ixrenix.jiyansdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

/** The SIM card's carrier and the networks in use, read from the system. */
public class NetworkInfo {

    public static OperatorType getOperatorType() {
        TelephonyManager tm = (TelephonyManager) ApplicationContext.context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return OperatorType.NOSIM;
        }
        String op = tm.getSimOperator();
        if (op == null) return OperatorType.UNKNOW;
        switch (op) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return OperatorType.CMCC;
            case "46001": case "46006": case "46009":
                return OperatorType.CUCC;
            case "46003": case "46005": case "46011":
                return OperatorType.CTCC;
            default:
                return OperatorType.UNKNOW;
        }
    }

    public static ActiveNetworkType getActiveNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) ApplicationContext.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean wifi = false, mobile = false;
        if (cm != null) {
            for (Network network : cm.getAllNetworks()) {
                NetworkCapabilities caps = cm.getNetworkCapabilities(network);
                if (caps == null) continue;
                wifi |= caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                mobile |= caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
            }
        }
        if (wifi && mobile) return ActiveNetworkType.MOBILEWIFI;
        if (mobile) return ActiveNetworkType.MOBILE;
        if (wifi) return ActiveNetworkType.WIFI;
        return ActiveNetworkType.UNKNOW;
    }
}
