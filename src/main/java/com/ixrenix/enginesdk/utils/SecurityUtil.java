package com.ixrenix.enginesdk.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The request signature of the AI server: HMAC-SHA256 with the access key over the method, host,
 * path, date, signature version and method, the body and the sorted query parameters, Base64.
 */
public final class SecurityUtil {
    public static String createSignature(String accessKey, String body, String method, String host, String path,
                                         String date, String signatureVersion, String signatureMethod,
                                         Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder()
                .append(method).append('\n').append(host).append('\n').append(path).append('\n')
                .append(date).append('\n').append(signatureVersion).append('\n').append(signatureMethod).append('\n');
        if (body != null) sb.append(body);
        if (params != null) {
            for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
                sb.append('\n').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec((accessKey == null ? "" : accessKey).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8)));
    }
}
