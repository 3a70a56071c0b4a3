// Stand-in for the Azure Storage SDK for Android com.microsoft.azure.storage.blob.CloudBlobClient: plain HTTP to the blob endpoint with OkHttp, the SAS token in each query.
package com.microsoft.azure.storage.blob;

import com.microsoft.azure.storage.StorageCredentials;
import com.microsoft.azure.storage.StorageException;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CloudBlobClient {
    private final String endpoint;
    private final StorageCredentials credentials;
    private final OkHttpClient http = new OkHttpClient();

    public CloudBlobClient(String endpoint, StorageCredentials credentials) {
        this.endpoint = endpoint;
        this.credentials = credentials;
    }

    public CloudBlobContainer getContainerReference(String name) { return new CloudBlobContainer(this, name); }

    HttpUrl url(String path, String extraQuery) {
        String q = credentials.getQuery();
        if (extraQuery != null) q = q.isEmpty() ? extraQuery : extraQuery + "&" + q;
        HttpUrl.Builder b = HttpUrl.get(endpoint).newBuilder().addPathSegments(path);
        return b.encodedQuery(q.isEmpty() ? null : q).build();
    }

    /** Runs the request; the answer is closed by the caller. */
    Response call(String method, HttpUrl url, RequestBody body, BlobRequestOptions options) throws StorageException {
        Request request = new Request.Builder().url(url).method(method, body)
                .header("x-ms-version", "2019-02-02").header("x-ms-blob-type", "BlockBlob").build();
        OkHttpClient c = http;
        if (options != null && options.getTimeoutIntervalInMs() != null) {
            c = http.newBuilder().callTimeout(options.getTimeoutIntervalInMs(), TimeUnit.MILLISECONDS).build();
        }
        try {
            return c.newCall(request).execute();
        } catch (IOException e) {
            throw new StorageException(e.getMessage(), 306, e);
        }
    }
}
