/*
 * Wraps a native library loaded as "flylog" in the static block and keeps the handle returned by
 * initC, passing it to each handle-based native call. Calls made before init or after destory pass
 * handle 0. destory releases the native object and then resets the handle. A failed library load
 * is only printed, so later native calls fail with a link error.
 */
package com.ixrenix.apaas.flylogserver;

public class FLyLogLib {
    /**
     * Native handle; 0 before init and after destory.
     */
    private long nativeObj = 0;

    public FLyLogLib() {

    }

    public void init(LogConfig config) {
        nativeObj = initC(config);
    }

    public boolean addLog(String msg) {
        return addLogC(nativeObj, msg);
    }

    public boolean sendLog(String msg) {
        return sendLogC(nativeObj, msg);
    }

    public void destory() {
        destoryC(nativeObj);
        nativeObj = 0;
    }

    public long getLastWaitTime() {
        return getLastWaitTime(nativeObj);
    }

    public static native String version();

    native long initC(LogConfig config);

    native boolean addLogC(long obj, String msg);

    native boolean sendLogC(long obj, String msg);

    native void destoryC(long obj);

    public native long getLastWaitTime(long obj);

    public native byte[] compress(byte[] msg);

    public native byte[] decompress(byte[] msg);

    public native void fileOpen(String path, String id);

    public native void thread();

    public native void compareFile(String path);

    public native void readIndex(String path);

    public native void testWrite(String path, String content);

    public native byte[] lz4(String content);

    public native byte[] lzma2(String content, String path);

    public native String lzma(String src, String dest, boolean encode);

    static {
        try {
            System.loadLibrary("flylog");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
