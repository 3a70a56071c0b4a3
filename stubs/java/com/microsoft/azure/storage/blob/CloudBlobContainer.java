// Stand-in for the Azure Storage SDK for Android com.microsoft.azure.storage.blob.CloudBlobContainer.
package com.microsoft.azure.storage.blob;

import com.microsoft.azure.storage.OperationContext;
import com.microsoft.azure.storage.StorageException;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CloudBlobContainer {
    final CloudBlobClient client;
    final String name;

    CloudBlobContainer(CloudBlobClient client, String name) {
        this.client = client;
        this.name = name;
    }

    /** PUT ?restype=container: true when made, false when it was there already. */
    public boolean createIfNotExists(BlobRequestOptions options, OperationContext context) throws StorageException {
        try (Response r = client.call("PUT", client.url(name, "restype=container"), RequestBody.create(new byte[0]), options)) {
            if (r.code() == 409) return false;
            if (!r.isSuccessful()) throw new StorageException("HTTP " + r.code(), r.code(), null);
            return true;
        }
    }

    public CloudBlockBlob getBlockBlobReference(String blobName) { return new CloudBlockBlob(this, blobName); }
}
