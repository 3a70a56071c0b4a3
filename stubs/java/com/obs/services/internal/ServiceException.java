// Stand-in for the Huawei OBS SDK for Android com.obs.services.internal.ServiceException.
package com.obs.services.internal;

public class ServiceException extends Exception {
    public ServiceException(String message) { super(message); }

    public ServiceException(String message, Throwable cause) { super(message, cause); }
}
