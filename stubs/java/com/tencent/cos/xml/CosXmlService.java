// Stand-in for the Tencent Cloud COS Android SDK com.tencent.cos.xml.CosXmlService: the called object
// operations as plain HTTP (PUT/GET/HEAD with OkHttp) on https://<bucket>.cos.<region>.myqcloud.com/<key>.
// Requests carry the session token header but are not signed.
package com.tencent.cos.xml;

import android.content.Context;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.GetObjectRequest;
import com.tencent.cos.xml.model.object.GetObjectResult;
import com.tencent.cos.xml.model.object.HeadObjectRequest;
import com.tencent.cos.xml.model.object.HeadObjectResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CosXmlService {
    private static final int CLIENT_ERROR = 10004;
    private final CosXmlServiceConfig config;
    private final QCloudCredentialProvider credentials;
    private final OkHttpClient http = new OkHttpClient();

    public CosXmlService(Context context, CosXmlServiceConfig config, QCloudCredentialProvider credentials) {
        this.config = config;
        this.credentials = credentials;
    }

    public String getObjectUrl(String bucket, String region, String key) {
        return new HttpUrl.Builder().scheme(config.https ? "https" : "http")
                .host(bucket + ".cos." + region + ".myqcloud.com").addPathSegments(key).build().toString();
    }

    public String getAccessUrl(CosXmlRequest request) {
        return getObjectUrl(request.getBucket(), config.getRegion(), request.getCosPath());
    }

    private <T extends CosXmlResult> T execute(CosXmlRequest req, RequestBody body, T result, File saveTo)
            throws CosXmlClientException, CosXmlServiceException {
        HttpUrl.Builder url = HttpUrl.get(getAccessUrl(req)).newBuilder();
        for (Map.Entry<String, String> q : req.getQueries().entrySet()) url.addQueryParameter(q.getKey(), q.getValue());
        Request.Builder rb = new Request.Builder().url(url.build()).method(req.getMethod(), body);
        try {
            QCloudLifecycleCredentials c = credentials.getCredentials();
            if (c instanceof SessionQCloudCredentials && ((SessionQCloudCredentials) c).getToken() != null) {
                rb.header("x-cos-security-token", ((SessionQCloudCredentials) c).getToken());
            }
        } catch (QCloudClientException e) {
            throw new CosXmlClientException(CLIENT_ERROR, e.getMessage(), e);
        }
        Request request = rb.build();
        req.setRequestURL(request.url().toString());
        req.getRequestHeaders().putAll(request.headers().toMultimap());
        try (Response r = http.newCall(request).execute()) {
            if (!r.isSuccessful()) throw new CosXmlServiceException("HTTP " + r.code(), r.code());
            if (saveTo != null) {
                try (InputStream in = r.body().byteStream()) {
                    Files.copy(in, saveTo.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            result.httpCode = r.code();
            result.httpMessage = r.message();
            result.headers = r.headers().toMultimap();
            result.accessUrl = req.getRequestURL();
            return result;
        } catch (IOException e) {
            throw new CosXmlClientException(CLIENT_ERROR, e.getMessage(), e);
        }
    }

    public HeadObjectResult headObject(HeadObjectRequest request) throws CosXmlClientException, CosXmlServiceException {
        return execute(request, null, new HeadObjectResult(), null);
    }

    public boolean doesObjectExist(String bucket, String key) throws CosXmlClientException, CosXmlServiceException {
        try {
            headObject(new HeadObjectRequest(bucket, key));
            return true;
        } catch (CosXmlServiceException e) {
            if (e.getStatusCode() == 404) return false;
            throw e;
        }
    }

    public GetObjectResult getObject(GetObjectRequest request) throws CosXmlClientException, CosXmlServiceException {
        return execute(request, null, new GetObjectResult(), new File(request.getSavePath(), request.getSaveFileName()));
    }

    public <T extends CosXmlResult> T putObject(PutObjectRequest request, T result) throws CosXmlClientException, CosXmlServiceException {
        RequestBody body = RequestBody.create(new File(request.getSrcPath()), MediaType.parse("application/octet-stream"));
        return execute(request, body, result, null);
    }
}
