package com.ixrenix.apaas.engine.uiflycode;

/**
 * One piece of script work run on the fly code thread; the result it sets is what the
 * operation's completion callback receives.
 */
public abstract class UIFlyCodeThreadCallback {

    private Object result;

    public abstract void run(UIFlyCodeOperation operation) throws Exception;

    public void setResult(Object result) {
        this.result = result;
    }

    public Object getResult() {
        return result;
    }
}
