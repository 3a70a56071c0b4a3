/*
 * Front over FLyLogLib that creates the log directory, forwards log text to the native side, and
 * turns any Throwable into a printed stack trace and a false result. The Map overloads serialize
 * their entries as a flat JSON object, then take the string path. receiveInnerLog installs the
 * process-wide InnerLog listener, which every instance shares.
 */
package com.ixrenix.apaas.flylogserver;

import com.ixrenix.apaas.flylogserver.utils.InnerLog;
import com.ixrenix.apaas.flylogserver.utils.InnerLogInterface;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class FlyLogServer {
    private final FLyLogLib lib;

    public FlyLogServer() {
        lib = new FLyLogLib();
    }

    public static String getVersion() {
        return FLyLogLib.version();
    }

    public void init(LogConfig config) {
        try {
            File dir = new File(config.logDir);
            // The mkdirs result is ignored, so native init still runs with the configured path. A
            // null logDir makes new File throw, which is caught, so lib.init is skipped.
            if (!dir.exists() || !dir.isDirectory()) {
                dir.mkdirs();
            }
            lib.init(config);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void destory() {
        lib.destory();
    }

    public boolean addLog(String msg) {
        try {
            return lib.addLog(msg);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
    public boolean addLog(Map<String, String> logInfo){
        try{
            JSONObject json = new JSONObject();
            // Each value is stored as a string, e.g. {level=1} becomes {"level":"1"}.
            for (String key: logInfo.keySet()) {
                json.put(key, logInfo.get(key));
            }
            return addLog(json.toString());
        }catch (Throwable e){
            e.printStackTrace();
        }
        return false;
    }
    public boolean sendLog(String msg) {
        try {
            return lib.sendLog(msg);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean sendLog(Map<String, String> logInfo){
        try{
            JSONObject json = new JSONObject();
            for (String key: logInfo.keySet()) {
                json.put(key, logInfo.get(key));
            }
            return sendLog(json.toString());
        }catch (Throwable e){
            e.printStackTrace();
        }
        return false;
    }

    public void receiveInnerLog(InnerLogInterface iif) {
        InnerLog.iif = iif;
    }

    /**
     * compress, decompress and getLastWaitTime are not wrapped, so native errors reach the caller.
     */
    public byte[] compress(byte[] msg){
        return lib.compress(msg);
    }

    public byte[] decompress(byte[] msg){
        return lib.decompress(msg);
    }

    public long getLastWaitTime() {
        return lib.getLastWaitTime();
    }
}
