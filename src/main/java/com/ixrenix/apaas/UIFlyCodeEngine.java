/*
 * Static front for one FlyCodeEngine shared across the process. openEngine and closeEngine use
 * double-checked locking on the class, so concurrent callers create or close the engine only once.
 * Every other method reads the field once into a local and, when no engine is open, does nothing
 * or returns null, so calls made before openEngine or after closeEngine are quietly ignored.
 */
package com.ixrenix.apaas;

public class UIFlyCodeEngine {
    /**
     * Volatile so that a thread outside the lock that reads a non-null value sees an engine whose
     * openEngine call has already finished.
     */
    static private volatile FlyCodeEngine engineCore = null;
    
    public static void openEngine() {
        if (engineCore != null) return;
        synchronized(UIFlyCodeEngine.class) {
            if (engineCore != null) return;
            FlyCodeEngine engine = new FlyCodeEngine();
            // The engine is opened before it is stored, so the other methods never pick up one
            // that is only half set up.
            engine.openEngine();
            engineCore = engine;
        }
          
    }

    public static void closeEngine() {
        if (engineCore == null) return;
        synchronized(UIFlyCodeEngine.class) {
            if (engineCore == null) return;
            // The inspector is closed before the engine it runs in.
            engineCore.closeInspector();
            engineCore.closeEngine();
            engineCore = null;
        }
    }

    public static void openInspector() {
        // Reading the field once means a concurrent closeEngine that sets it to null cannot cause
        // a NullPointerException between the check and the call.
        FlyCodeEngine engine = engineCore;
        if (engine == null) return;
        engine.openInspector();
    }

    public static void closeInspector() {
        FlyCodeEngine engine = engineCore;
        if (engine == null) return;
        engine.closeInspector();
    }

    public static void injectJSObject(Object jsObject) {
        FlyCodeEngine engine = engineCore;
        if (engine == null) return;
        engine.injectJSObject(jsObject);
    }

    public static Object loadScript(String script) throws com.ixrenix.apaas.FlyCodeException {
        FlyCodeEngine engine = engineCore;
        // A null result here means either that no engine is open or that the engine itself
        // returned null.
        if (engine == null) return null;
        return engine.loadScript(script);
    }

    public static Object loadScript(String script, String scriptName) throws com.ixrenix.apaas.FlyCodeException {
        FlyCodeEngine engine = engineCore;
        if (engine == null) return null;
        return engine.loadScript(script, scriptName);
    }

    public static Object loadScriptFile(String filePath) throws com.ixrenix.apaas.FlyCodeException {
        FlyCodeEngine engine = engineCore;
        if (engine == null) return null;
        return engine.loadScriptFile(filePath);
    }

    public static Object callGlobalMethod(String function, Object... params) throws com.ixrenix.apaas.FlyCodeException {
        FlyCodeEngine engine = engineCore;
        if (engine == null) return null;
        return engine.callGlobalMethod(function, params);
    }

    public static com.ixrenix.resourceinspector.ResourceInspector resourceInspector() {
        FlyCodeEngine engine = engineCore;
        if (engine == null) return null;
        return engine.resourceInspector();
    }

    public static com.ixrenix.databaseinspector.DatabaseInspector databaseInspector() {
        FlyCodeEngine engine = engineCore;
        if (engine == null) return null;
        return engine.databaseInspector();
    }
}
