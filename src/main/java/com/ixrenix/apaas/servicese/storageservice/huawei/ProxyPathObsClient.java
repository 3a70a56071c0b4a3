/*
 * Restores path separators in object keys of path-style OBS requests. setupConnection lets the
 * parent build the request. Then, when the proxy flag is set, path style is on, CNAME is off and
 * no redirect is requested, it replaces the URL with the one from compatiblePath. compatiblePath
 * returns the input URL untouched whenever it cannot rewrite it exactly.
 */
package com.ixrenix.apaas.servicese.storageservice.huawei;

import com.obs.services.IObsCredentialsProvider;
import com.obs.services.ObsClient;
import com.obs.services.ObsConfiguration;
import com.obs.services.internal.ServiceException;
import com.obs.services.internal.utils.RestUtils;
import com.obs.services.model.HttpMethodEnum;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * @ClassName ProxyPathObsClient
 * @Description 用于华为服务拼接URL(代理模式下，将路径风格请求中对象键里编码后的"/"还原为路径分隔符)
 */

final class ProxyPathObsClient extends ObsClient {
    private final boolean proxyEnabled;

    ProxyPathObsClient(IObsCredentialsProvider credentialsProvider, ObsConfiguration obsConfiguration, boolean proxyEnabled) {
        super(credentialsProvider, obsConfiguration);

        this.proxyEnabled = proxyEnabled;
    }

    @Override
    protected Request.Builder setupConnection(HttpMethodEnum method, String bucketName, String objectKey,
                                            Map<String, String> params, RequestBody requestBody, boolean doSignature, boolean autoRedirect) throws ServiceException {
        Request.Builder requestBuilder = super.setupConnection(method, bucketName, objectKey, params, requestBody,
                doSignature, autoRedirect);

        Request request = requestBuilder.build();

        HttpUrl url = request.url();

        // 拼接path
        if (proxyEnabled && isPathStyle() && !isCname() && !autoRedirect) {
            HttpUrl compatibleUrl = compatiblePath(url, bucketName, objectKey);
            // compatiblePath returns the same instance when nothing changes, so an identity check
            // is enough to skip the rewrite.
            if (compatibleUrl != url) {
                requestBuilder.url(compatibleUrl);
            }
        }
        return requestBuilder;
    }

    static HttpUrl compatiblePath(HttpUrl url, String bucketName, String objectKey) {
        if (objectKey == null || objectKey.indexOf('/') < 0 || bucketName == null) {
            return url;
        }

        try {
            String pathPrefix="/" + RestUtils.encodeUrlString(bucketName) + "/";
            String encodedKey=RestUtils.encodeUrlString(objectKey);

            // Only a path of exactly /bucket/key is rewritten; any other layout is returned
            // unchanged.
            if(!url.encodedPath().equals(pathPrefix + encodedKey)) {
                return url;
            }

            // A . or .. segment could be resolved away once slashes become real separators, which
            // would change the object addressed, so such keys keep their encoded form.
            for (String item : objectKey.split("/", -1)) {
                if (item.equals(".") || item.equals("..")) {
                    return url;
                }
            }

            // Example: bucket b with encoded key a%2Fc.txt gives the path /b/a/c.txt.
            String newPath = pathPrefix + encodedKey.replace("%2F", "/");
            HttpUrl newUrl = url.newBuilder().encodedPath(newPath).build();
            // The new URL is kept only if the builder preserves the path exactly; on any exception
            // the original URL is returned.
            if (newUrl.encodedPath().equals(newPath)) {
                url = newUrl;
            }
        } catch (Exception ignore) {
        }
        return url;
    }
}
