/*
 * Turns the current connection into a Chinese label for 5G, 4G, 3G, 2G, Wi-Fi or no network.
 * getNetWorkType requires an available active network and prefers Wi-Fi when it is connected or
 * connecting. Otherwise it reads the cellular type for the default data subscription, by
 * reflection where possible and through the plain TelephonyManager call if not. An LTE result is
 * upgraded to NR when the service state text reports NR, and the final code goes through
 * stichNetworkType.
 */
package net.dalrezo.aidetect.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class NetworkUtil {

    //Network type value used for 5G (NR)
    public static final int NETWORK_TYPE_NR = 20;

    /**
     * These two codes lie outside the TelephonyManager values used in the switch, so private codes
     * and telephony codes can share stichNetworkType.
     */
    public static final int NETWORK_NULL = 100;
    public static final int NETWORK_WIFI = 101;

    public static final int SDK_VERSION_Q = 29;

    public static String getNetWorkType(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) return stichNetworkType(NETWORK_NULL);
        NetworkInfo info = connManager.getActiveNetworkInfo();

        if (info != null && info.isAvailable()) {
            // Looked up apart from the active network, so Wi-Fi is reported whenever it is
            // connected or connecting, whatever the active network is.
            NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi != null) {
                NetworkInfo.State state = wifi.getState();
                if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                    return stichNetworkType(NETWORK_WIFI);
                }
            }

            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Stays 0 if every lookup fails; 0 matches no case in the switch, so the label becomes
            // 无网络.
            int networkType = 0;
            // If even the fallback getNetworkType throws, the outer catch swallows the error and
            // networkType keeps 0.
            try {
                int ddsSubid = getSubId();
                // A value of -1 means there is no default data subscription, so the device-wide
                // network type is used instead.
                if (ddsSubid == -1) {
                    networkType = manager.getNetworkType();
                } else {
                    try {
                        // This hidden per-subscription method is reached by reflection; any
                        // Throwable from looking it up or invoking it falls back to
                        // getNetworkType.
                        Method mGetNetworkType_Sim = TelephonyManager.class.getDeclaredMethod("getDataNetworkType", int.class);
                        mGetNetworkType_Sim.setAccessible(true);
                        networkType = (int) mGetNetworkType_Sim.invoke(manager, ddsSubid);
                    } catch (Throwable e) {
                        networkType = manager.getNetworkType();
                    }
                }
            } catch (Throwable e) {
            }

            // Only plain LTE is checked for NR; IWLAN and code 19 keep their 4G label.
            if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
                networkType = adjustNetworkType(context, networkType);
            }

            return stichNetworkType(networkType);
        } else {
            return stichNetworkType(NETWORK_NULL);
        }
    }
    /*Format for converting network types*/
    private static String stichNetworkType(int resid) {
        // Unlisted codes, including 0 and NETWORK_NULL, give 无网络. For example, NETWORK_TYPE_HSPAP
        // gives 3G网络.
        switch (resid) {
            case NetworkUtil.NETWORK_TYPE_NR:
                return "5G网络";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case 19: // LTE_CA
                return "4G网络";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G网络";
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G网络";
            case NETWORK_WIFI:
                return "WIFI网络";
            case NETWORK_NULL:
                return "无网络";
            default:
                return "无网络";
        }
    }
    /*Reports NR when an LTE connection's service state shows 5G available*/
    private static int adjustNetworkType(Context context, int networkType) {
        // Below API 29 the LTE type is returned unchanged. This check also covers
        // checkSelfPermission, which needs API 23.
        if (Build.VERSION.SDK_INT < SDK_VERSION_Q) return networkType;

        // Without READ_PHONE_STATE, no service state is read and LTE stays LTE.
        if (context.checkSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
            // Any exception here, including one from the fallback getServiceState, is swallowed
            // and the LTE value is returned as is.
            try {
                ServiceState serviceState = null;
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                int ddsSubid = getSubId();
                if (ddsSubid == -1) {
                    serviceState = manager.getServiceState();
                } else {
                    try {
                        Method getServiceState = TelephonyManager.class.getDeclaredMethod("getServiceStateForSubscriber", new Class[]{int.class});
                        getServiceState.setAccessible(true);
                        serviceState = (ServiceState) getServiceState.invoke(manager, ddsSubid);
                    } catch (Throwable e) {
                        serviceState = manager.getServiceState();
                    }
                }

                // NR is inferred from the text of ServiceState.toString(). For example, text
                // containing nrState=CONNECTED makes the result 20 and the label 5G网络.
                if (serviceState != null && isServiceStateFiveGAvailable(serviceState.toString())) {
                    networkType = NetworkUtil.NETWORK_TYPE_NR;
                }
            } catch (Exception e) {
            }
        }

        return networkType;
    }
    /*Get the default data subscription id*/

    private static int getSubId() {
        // This SubscriptionManager method exists from API 24. In getNetWorkType the call sits
        // inside a catch of Throwable, so an error there leaves networkType at 0.
        return SubscriptionManager.getDefaultDataSubscriptionId();
    }
    /*Check whether the current network satisfies NR requirements*/
    private static boolean isServiceStateFiveGAvailable(String networkState) {
        // TextUtils.isEmpty treats both null and empty text as no NR.
        return (!TextUtils.isEmpty(networkState)) && (networkState.contains("nrState=NOT_RESTRICTED") || networkState.contains("nrState=CONNECTED"));
    }
}
