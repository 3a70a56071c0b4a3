package com.ixrenix.apaas;

/**
 * Static front for a single shared FlyCodeEngine. Apart from open, every call does nothing or
 * returns null while no engine is open.
 */
public class UIFlyCodeEngine {
    static private FlyCodeEngine engineCore = null;
    
    /**
     * Checked again under the lock so that concurrent callers create and open only one engine.
     */
    public static void openEngine() {
        if (engineCore != null) return;
        synchronized(UIFlyCodeEngine.class) {
            if (engineCore != null) return;
            engineCore = new FlyCodeEngine();
            engineCore.openEngine();
        }
          
    }

    public static void closeEngine() {
        if (engineCore == null) return;
        synchronized(UIFlyCodeEngine.class) {
            if (engineCore == null) return;
            // The inspector is closed before the engine, and the field is cleared last. After
            // that, every other call becomes a no-op.
            engineCore.closeInspector();
            engineCore.closeEngine();
            engineCore = null;
        }
    }

    public static void openInspector() {
        if (engineCore == null) return;
        engineCore.openInspector();
    }

    public static void closeInspector() {
        if (engineCore == null) return;
        engineCore.closeInspector();
    }

    public static void injectJSObject(Object jsObject) {
        if (engineCore == null) return;
        engineCore.injectJSObject(jsObject);
    }

    /**
     * A null result can also mean that the engine was not open.
     */
    public static Object loadScript(String script) throws com.ixrenix.apaas.FlyCodeException {
        if (engineCore == null) return null;
        return engineCore.loadScript(script);
    }

    public static Object loadScript(String script, String scriptName) throws com.ixrenix.apaas.FlyCodeException {
        if (engineCore == null) return null;
        return engineCore.loadScript(script, scriptName);
    }

    public static Object loadScriptFile(String filePath) throws com.ixrenix.apaas.FlyCodeException {
        if (engineCore == null) return null;
        return engineCore.loadScriptFile(filePath);
    }

    public static Object callGlobalMethod(String function, Object... params) throws com.ixrenix.apaas.FlyCodeException {
        if (engineCore == null) return null;
        return engineCore.callGlobalMethod(function, params);
    }

    public static com.ixrenix.resourceinspector.ResourceInspector resourceInspector() {
        if (engineCore == null) return null;
        return engineCore.resourceInspector();
    }

    public static com.ixrenix.databaseinspector.DatabaseInspector databaseInspector() {
        if (engineCore == null) return null;
        return engineCore.databaseInspector();
    }
}
