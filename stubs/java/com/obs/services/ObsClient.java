// Stand-in for the Huawei OBS SDK for Android com.obs.services.ObsClient: the called object
// operations as plain HTTP (PUT/GET/HEAD with OkHttp) on <endpoint>/<bucket>/<key> (path style) or
// <bucket>.<endpoint host>/<key>. Requests carry the security token header but are not signed; a
// temporary URL carries the key id, token and expiry in its query. uploadFile sends the file in one PUT.
package com.obs.services;

import com.obs.services.exception.ObsException;
import com.obs.services.internal.ServiceException;
import com.obs.services.internal.security.LimitedTimeSecurityKey;
import com.obs.services.internal.utils.ObsEventListener;
import com.obs.services.internal.utils.RestUtils;
import com.obs.services.model.CompleteMultipartUploadResult;
import com.obs.services.model.GetObjectRequest;
import com.obs.services.model.HeaderResponse;
import com.obs.services.model.HttpMethodEnum;
import com.obs.services.model.ISecurityKey;
import com.obs.services.model.ObsObject;
import com.obs.services.model.ProgressStatus;
import com.obs.services.model.PutObjectRequest;
import com.obs.services.model.PutObjectResult;
import com.obs.services.model.TemporarySignatureRequest;
import com.obs.services.model.TemporarySignatureResponse;
import com.obs.services.model.UploadFileRequest;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ObsClient {
    private final IObsCredentialsProvider credentials;
    private final ObsConfiguration config;
    private final OkHttpClient http;

    public ObsClient(IObsCredentialsProvider credentials, ObsConfiguration config) {
        this.credentials = credentials;
        this.config = config;
        OkHttpClient.Builder b = new OkHttpClient.Builder()
                .connectTimeout(config.getConnectionTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(config.getSocketTimeout(), TimeUnit.MILLISECONDS);
        if (ObsEventListener.getFactory() != null) b.eventListenerFactory(ObsEventListener.getFactory());
        http = b.build();
    }

    public void refresh(String accessKey, String secretKey, String securityToken) {
        credentials.setSecurityKey(new LimitedTimeSecurityKey(accessKey, secretKey, securityToken, null));
    }

    protected boolean isPathStyle() { return config.isPathStyle(); }

    protected boolean isCname() { return false; }

    private HttpUrl url(String bucket, String key, Map<String, String> params) throws ServiceException {
        String ep = config.getEndPoint();
        HttpUrl base = HttpUrl.get(ep.contains("://") ? ep : "https://" + ep);
        HttpUrl.Builder b = base.newBuilder();
        String path = RestUtils.encodeUrlString(key);
        if (isPathStyle()) path = RestUtils.encodeUrlString(bucket) + "/" + path;
        else b.host(bucket + "." + base.host());
        String prefix = base.encodedPath().endsWith("/") ? base.encodedPath() : base.encodedPath() + "/";
        b.encodedPath(prefix + path);
        if (params != null) for (Map.Entry<String, String> e : params.entrySet()) b.addQueryParameter(e.getKey(), e.getValue());
        return b.build();
    }

    protected Request.Builder setupConnection(HttpMethodEnum method, String bucketName, String objectKey,
                                              Map<String, String> params, RequestBody requestBody, boolean doSignature,
                                              boolean autoRedirect) throws ServiceException {
        Request.Builder rb = new Request.Builder().url(url(bucketName, objectKey, params)).method(method.name(), requestBody);
        ISecurityKey key = credentials.getSecurityKey();
        if (doSignature && key != null && key.getSecurityToken() != null) rb.header("x-obs-security-token", key.getSecurityToken());
        return rb;
    }

    private Response call(HttpMethodEnum method, String bucket, String key, Map<String, String> params, RequestBody body) {
        try {
            return http.newCall(setupConnection(method, bucket, key, params, body, true, false).build()).execute();
        } catch (ServiceException | IOException e) {
            throw new ObsException(e.getMessage(), e);
        }
    }

    private static <T extends HeaderResponse> T status(Response r, T result) {
        if (!r.isSuccessful()) {
            r.close();
            throw new ObsException("Error response code " + r.code(), r.code());
        }
        result.setStatusCode(r.code());
        return result;
    }

    public boolean doesObjectExist(String bucketName, String objectKey) {
        try (Response r = call(HttpMethodEnum.HEAD, bucketName, objectKey, null, null)) {
            if (r.code() == 404) return false;
            status(r, new HeaderResponse());
            return true;
        }
    }

    private Response put(String bucket, String key, File file) {
        return call(HttpMethodEnum.PUT, bucket, key, null, RequestBody.create(file, MediaType.parse("application/octet-stream")));
    }

    public PutObjectResult putObject(PutObjectRequest request) {
        try (Response r = put(request.getBucketName(), request.getObjectKey(), request.getFile())) {
            return status(r, new PutObjectResult());
        }
    }

    public CompleteMultipartUploadResult uploadFile(UploadFileRequest request) {
        long start = System.currentTimeMillis();
        File file = new File(request.getUploadFile());
        try (Response r = put(request.getBucketName(), request.getObjectKey(), file)) {
            CompleteMultipartUploadResult result = status(r, new CompleteMultipartUploadResult());
            if (request.getProgressListener() != null) {
                double secs = Math.max(1, System.currentTimeMillis() - start) / 1000.0;
                request.getProgressListener().progressChanged(new ProgressStatus(file.length() / secs, 100));
            }
            return result;
        }
    }

    public ObsObject getObject(GetObjectRequest request) {
        Map<String, String> params = request.getImageProcess() == null ? null
                : Collections.singletonMap("x-image-process", request.getImageProcess());
        Response r = call(HttpMethodEnum.GET, request.getBucketName(), request.getObjectKey(), params, null);
        status(r, new HeaderResponse());
        return new ObsObject(r.body().byteStream());
    }

    public TemporarySignatureResponse createTemporarySignature(TemporarySignatureRequest request) {
        ISecurityKey key = credentials.getSecurityKey();
        try {
            HttpUrl.Builder b = url(request.getBucketName(), request.getObjectKey(), null).newBuilder()
                    .addQueryParameter("AccessKeyId", key == null ? "" : key.getAccessKey())
                    .addQueryParameter("Expires", String.valueOf(System.currentTimeMillis() / 1000 + request.getExpires()));
            if (key != null && key.getSecurityToken() != null) b.addQueryParameter("x-obs-security-token", key.getSecurityToken());
            return new TemporarySignatureResponse(b.build().toString());
        } catch (ServiceException e) {
            throw new ObsException(e.getMessage(), e);
        }
    }
}
