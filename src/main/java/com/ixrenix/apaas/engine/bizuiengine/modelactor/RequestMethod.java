/*
 * Turns a mode string into a request type for BusinessModelActor. Mode "2" selects the local path;
 * every other value, null included, selects the server path, so the constructors never leave the
 * type at INVALID.
 */
package com.ixrenix.apaas.engine.bizuiengine.modelactor;

public class RequestMethod {
    public static final int INVALID = -1;
    public static final int REQUEST_FROM_SERVER = 1;
    public static final int REQUEST_FROM_LOCAL = 2;

    String condition;
    String mode;
    String queue;
    int requestType = INVALID;

    private static final String TAG= "RequestMethod";

    /**
     * Leaves condition and queue null, so isQueue returns false for objects built this way.
     */
    public RequestMethod(String mode) {
        this.mode = mode;
        if (mode == null) {
           requestType = REQUEST_FROM_SERVER;
        } else if (mode.equals("1")) {
            requestType = REQUEST_FROM_SERVER;
        } else if (mode.equals("2")) {
            requestType = REQUEST_FROM_LOCAL;
        } else {
            requestType = REQUEST_FROM_SERVER;
        }
    }

    public RequestMethod(String condition, String mode, String queue) {
        this.condition = condition;
        this.mode = mode;
        this.queue = queue;
        if (mode == null) {
            requestType = REQUEST_FROM_SERVER;
        } else if (mode.equals("1")) {
            requestType = REQUEST_FROM_SERVER;
        } else if (mode.equals("2")) {
            requestType = REQUEST_FROM_LOCAL;
        } else {
            requestType = REQUEST_FROM_SERVER;
        }
    }

    public int getType() {
        return requestType;
    }

    /**
     * True only when queue is exactly "1". Null or any other value gives false.
     */
    public boolean isQueue() {
        if (queue == null) {
            return false;
        }
        return "1".equals(queue);
    }
}
