/*
 * Exposes one process-wide FlyCodeEngine through static methods, so callers never hold an engine
 * reference themselves. openEngine creates and opens the engine once and then publishes it in a
 * volatile field. closeEngine closes the inspector, then the engine, and clears the field. Every
 * other method reads the field once into a local and forwards the call to that engine. Before
 * openEngine or after closeEngine, those calls do nothing or return null.
 */
package com.ixrenix;

import com.ixrenix.databaseinspector.DatabaseInspector;
import com.ixrenix.resourceinspector.ResourceInspector;

/**
 * 封装 fly code 调用，通过 class 简洁使用
 */
public class UIFlyCodeEngine {

    /**
     * Non-null only between a completed openEngine and the next closeEngine. The field is volatile
     * so that threads reading it without the lock see a fully opened engine.
     */
    private static volatile FlyCodeEngine engineCore = null;

    /**
     * Uses double-checked locking: the first check skips the lock once an engine exists, and the
     * second check stops two racing callers from both creating one.
     */
    public static void openEngine() {
        if (engineCore != null) {
            return;
        }
        synchronized (UIFlyCodeEngine.class) {
            if (engineCore != null)
                return;
            // The engine is opened before it is assigned, so no other thread can pick up a
            // half-initialized engine from the field.
            FlyCodeEngine engine = new FlyCodeEngine();
            engine.openEngine();
            engineCore = engine;
        }
    }
    
    public static void closeEngine() {
        if (engineCore == null) {
            return;
        }
        synchronized (UIFlyCodeEngine.class) {
            if (engineCore == null) return;
            // The inspector is closed before the engine it belongs to. Clearing the field last
            // turns every later forwarding call into a no-op.
            engineCore.closeInspector();
            engineCore.closeEngine();
            engineCore = null;
        }
    }
    
    public static void openInspector() {
        // The field is copied into a local once, so a concurrent closeEngine cannot null it
        // between the check and the call.
        FlyCodeEngine engineCore = UIFlyCodeEngine.engineCore;
        if (engineCore == null) return;
        engineCore.openInspector();
    }
    
    public static void closeInspector() {
        FlyCodeEngine engineCore = UIFlyCodeEngine.engineCore;
        if (engineCore == null) return;
        engineCore.closeInspector();
    }
    
    public static void injectJSObject(Object jsObject) {
        FlyCodeEngine engineCore = UIFlyCodeEngine.engineCore;
        if (engineCore == null) return;
        engineCore.injectJSObject(jsObject);
    }
    
    public static Object loadScript(String script) throws FlyCodeException {
        FlyCodeEngine engineCore = UIFlyCodeEngine.engineCore;
        // A null result here means either that no engine is open or that the engine itself
        // returned null.
        if (engineCore == null) return null;
        return engineCore.loadScript(script);
    }
    
    public static Object loadScript(String script, String flag) throws FlyCodeException {
        FlyCodeEngine engineCore = UIFlyCodeEngine.engineCore;
        if (engineCore == null) return null;
        return engineCore.loadScript(script, flag);
    }
    
    public static Object loadScriptFile(String fileName) throws FlyCodeException {
        FlyCodeEngine engineCore = UIFlyCodeEngine.engineCore;
        if (engineCore == null) return null;
        return engineCore.loadScriptFile(fileName);
    }
    
    public static Object callGlobalMethod(String name, Object... args) throws FlyCodeException {
        FlyCodeEngine engineCore = UIFlyCodeEngine.engineCore;
        if (engineCore == null) return null;
        return engineCore.callGlobalMethod(name, args);
    }
    
    public static ResourceInspector resourceInspector(){
        FlyCodeEngine engineCore = UIFlyCodeEngine.engineCore;
        if(engineCore == null) return null;
        return engineCore.resourceInspector();
    }
    
    public static DatabaseInspector databaseInspector(){
        FlyCodeEngine engineCore = UIFlyCodeEngine.engineCore;
        if (engineCore == null) return null;
        return engineCore.databaseInspector();
    }

}
