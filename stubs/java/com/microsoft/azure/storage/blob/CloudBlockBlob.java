// Stand-in for the Azure Storage SDK for Android com.microsoft.azure.storage.blob.CloudBlockBlob: HEAD, PUT and GET of one blob.
package com.microsoft.azure.storage.blob;

import com.microsoft.azure.storage.AccessCondition;
import com.microsoft.azure.storage.OperationContext;
import com.microsoft.azure.storage.StorageException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CloudBlockBlob {
    private final CloudBlobContainer container;
    private final String name;

    CloudBlockBlob(CloudBlobContainer container, String name) {
        this.container = container;
        this.name = name;
    }

    private String path() { return container.name + "/" + name; }

    private static void check(Response r) throws StorageException {
        if (!r.isSuccessful()) throw new StorageException("HTTP " + r.code(), r.code(), null);
    }

    public boolean exists() throws StorageException {
        try (Response r = container.client.call("HEAD", container.client.url(path(), null), null, null)) {
            if (r.code() == 404) return false;
            check(r);
            return true;
        }
    }

    public void uploadFromFile(String path, AccessCondition condition, BlobRequestOptions options, OperationContext context)
            throws StorageException {
        RequestBody body = RequestBody.create(new File(path), MediaType.parse("application/octet-stream"));
        try (Response r = container.client.call("PUT", container.client.url(path(), null), body, options)) {
            check(r);
        }
    }

    public void downloadToFile(String path) throws StorageException, IOException {
        try (Response r = container.client.call("GET", container.client.url(path(), null), null, null)) {
            check(r);
            try (InputStream in = r.body().byteStream()) {
                Files.copy(in, new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
