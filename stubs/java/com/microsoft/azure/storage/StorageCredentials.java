// Stand-in for the Azure Storage SDK for Android com.microsoft.azure.storage.StorageCredentials.
package com.microsoft.azure.storage;

public abstract class StorageCredentials {
    /** The query (without '?') that authorizes a request, or "" for none. */
    public abstract String getQuery();
}
