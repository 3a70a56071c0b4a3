// Stand-in for the Azure Storage SDK for Android com.microsoft.azure.storage.StorageException.
package com.microsoft.azure.storage;

public class StorageException extends Exception {
    private final int httpStatusCode;

    public StorageException(String message, int httpStatusCode, Throwable cause) {
        super(message, cause);
        this.httpStatusCode = httpStatusCode;
    }

    public int getHttpStatusCode() { return httpStatusCode; }
}
