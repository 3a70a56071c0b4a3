/*
 * Writes debug and error messages under the tag AISDK only when the SDK config exists and reports
 * debug mode; otherwise every message is dropped.
 */
package net.dalrezo.aidetect.utils;

import android.util.Log;

import net.dalrezo.aidetect.XwAiSdk;

public class LogUtils {

    public static final String TAG = "AISDK";

    public static void d(String msg){
        if (XwAiSdk.getInstance().getConfig() != null){
            if(XwAiSdk.getInstance().getConfig().isDebug()){
                Log.d(TAG, msg);
            }
        }
    }

    public static void e(String msg){
        if (XwAiSdk.getInstance().getConfig() != null){
            if(XwAiSdk.getInstance().getConfig().isDebug()){
                Log.e(TAG, msg);
            }
        }
    }
}
