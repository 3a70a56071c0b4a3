// Stand-in for Facebook SoLoader (com.facebook.soloader.SoLoader): native libraries can't load on the
// JVM, so init and loadLibrary only log.
package com.facebook.soloader;

import android.content.Context;
import android.util.Log;

public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
        Log.i("SoLoader", "init (stand-in, no native libraries)");
    }

    public static boolean loadLibrary(String name) {
        Log.i("SoLoader", "loadLibrary " + name + " (stand-in, not loaded)");
        return true;
    }
}
