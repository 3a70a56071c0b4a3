// Stand-in for the Huawei OBS SDK for Android com.obs.services.exception.ObsException.
package com.obs.services.exception;

public class ObsException extends RuntimeException {
    private int responseCode;

    public ObsException(String message) { super(message); }

    public ObsException(String message, Throwable cause) { super(message, cause); }

    public ObsException(String message, int responseCode) {
        super(message);
        this.responseCode = responseCode;
    }

    public int getResponseCode() { return responseCode; }
}
