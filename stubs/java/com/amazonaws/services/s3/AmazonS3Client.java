// Stand-in for the AWS SDK for Android com.amazonaws.services.s3.AmazonS3Client: the called object
// operations as plain HTTP (PUT/GET/HEAD with OkHttp) on <endpoint>/<bucket>/<key> (path style, or
// <bucket>.<endpoint host> when path style is off). Requests carry the session token header but are
// not signed; a presigned URL carries the key id, token and expiry in its query.
package com.amazonaws.services.s3;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.amazonaws.services.s3.model.S3Object;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AmazonS3Client {
    private final AWSCredentialsProvider credentials;
    private final OkHttpClient http;
    private String endpoint;
    private boolean pathStyle;

    public AmazonS3Client(AWSCredentialsProvider credentials, ClientConfiguration conf) {
        this(credentials, Region.getRegion("us-east-1"), conf);
    }

    public AmazonS3Client(AWSCredentialsProvider credentials, Region region, ClientConfiguration conf) {
        this.credentials = credentials;
        endpoint = "https://s3." + region.getName() + ".amazonaws.com";
        http = new OkHttpClient.Builder()
                .connectTimeout(conf.getConnectionTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(conf.getSocketTimeout(), TimeUnit.MILLISECONDS)
                .build();
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint.contains("://") ? endpoint : "https://" + endpoint;
    }

    public void setS3ClientOptions(S3ClientOptions options) { pathStyle = options.pathStyleAccess; }

    private HttpUrl url(String bucket, String key) {
        HttpUrl base = HttpUrl.get(endpoint);
        HttpUrl.Builder b = base.newBuilder();
        if (pathStyle) b.addPathSegment(bucket);
        else b.host(bucket + "." + base.host());
        return b.addPathSegments(key).build();
    }

    private Response call(Request.Builder rb) {
        AWSCredentials c = credentials.getCredentials();
        if (c instanceof BasicSessionCredentials && ((BasicSessionCredentials) c).getSessionToken() != null) {
            rb.header("x-amz-security-token", ((BasicSessionCredentials) c).getSessionToken());
        }
        try {
            return http.newCall(rb.build()).execute();
        } catch (IOException e) {
            throw new AmazonClientException("Unable to execute HTTP request: " + e.getMessage(), e);
        }
    }

    private static void check(Response r) {
        if (!r.isSuccessful()) {
            r.close();
            throw new AmazonServiceException("Status Code: " + r.code(), r.code());
        }
    }

    public boolean doesObjectExist(String bucket, String key) {
        try (Response r = call(new Request.Builder().url(url(bucket, key)).head())) {
            if (r.code() == 404) return false;
            check(r);
            return true;
        }
    }

    public PutObjectResult putObject(PutObjectRequest req) {
        Request.Builder rb = new Request.Builder().url(url(req.getBucketName(), req.getKey()))
                .put(RequestBody.create(req.getFile(), MediaType.parse("application/octet-stream")));
        try (Response r = call(rb)) {
            check(r);
            return new PutObjectResult(r.header("ETag"));
        }
    }

    public S3Object getObject(GetObjectRequest req) {
        Response r = call(new Request.Builder().url(url(req.getBucketName(), req.getKey())).get());
        check(r);
        return new S3Object(r.body().byteStream());
    }

    public String getResourceUrl(String bucket, String key) { return url(bucket, key).toString(); }

    public URL generatePresignedUrl(GeneratePresignedUrlRequest req) {
        AWSCredentials c = credentials.getCredentials();
        long expires = req.getExpiration() == null ? 900 : Math.max(1, (req.getExpiration().getTime() - System.currentTimeMillis()) / 1000);
        HttpUrl.Builder b = url(req.getBucketName(), req.getKey()).newBuilder()
                .addQueryParameter("X-Amz-Credential", c.getAWSAccessKeyId())
                .addQueryParameter("X-Amz-Expires", String.valueOf(expires));
        if (c instanceof BasicSessionCredentials && ((BasicSessionCredentials) c).getSessionToken() != null) {
            b.addQueryParameter("X-Amz-Security-Token", ((BasicSessionCredentials) c).getSessionToken());
        }
        try {
            return new URL(b.build().toString());
        } catch (MalformedURLException e) {
            throw new AmazonClientException(e.getMessage(), e);
        }
    }
}
