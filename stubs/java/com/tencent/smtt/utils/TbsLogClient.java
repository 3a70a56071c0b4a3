// Stand-in for Tencent X5/TBS SDK com.tencent.smtt.utils.TbsLogClient: writes to Logcat.
package com.tencent.smtt.utils;

import android.content.Context;
import android.util.Log;

public class TbsLogClient {
    public TbsLogClient(Context context) {
    }

    public void writeLog(String msg) {
        Log.i("TbsLogClient", String.valueOf(msg));
    }
}
