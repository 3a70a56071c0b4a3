// Stand-in for the Azure Storage SDK for Android com.microsoft.azure.storage.StorageCredentialsSharedAccessSignature: a SAS token appended to each request's query.
package com.microsoft.azure.storage;

public class StorageCredentialsSharedAccessSignature extends StorageCredentials {
    private final String token;

    public StorageCredentialsSharedAccessSignature(String token) {
        this.token = token == null ? "" : token.startsWith("?") ? token.substring(1) : token;
    }

    public String getToken() { return token; }

    @Override
    public String getQuery() { return token; }
}
