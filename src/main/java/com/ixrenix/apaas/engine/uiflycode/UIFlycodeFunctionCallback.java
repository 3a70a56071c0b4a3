/*
 * Callback shapes for fly-code functions: a combined outcome with flag, data and message, or
 * separate success and failure.
 */
package com.ixrenix.apaas.engine.uiflycode;

public class UIFlycodeFunctionCallback {

    public interface complete {
        void callback(boolean val, Object data, String errMsg);
    }

    public interface success {
        void callback(Object data);
    }

    public interface failure {
        void callback(Integer code, String message);
    }

}
