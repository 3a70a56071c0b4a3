// Stand-in for the Azure Storage SDK for Android com.microsoft.azure.storage.CloudStorageAccount: the blob endpoint https://<account>.blob.<suffix>.
package com.microsoft.azure.storage;

import com.microsoft.azure.storage.blob.CloudBlobClient;

public class CloudStorageAccount {
    private final StorageCredentials credentials;
    private final String blobEndpoint;

    public CloudStorageAccount(StorageCredentials credentials, boolean useHttps, String endpointSuffix, String accountName) {
        this.credentials = credentials;
        blobEndpoint = (useHttps ? "https://" : "http://") + accountName + ".blob." + endpointSuffix;
    }

    public CloudBlobClient createCloudBlobClient() { return new CloudBlobClient(blobEndpoint, credentials); }
}
