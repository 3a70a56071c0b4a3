// Stand-in for the Tencent Cloud COS Android SDK com.tencent.cos.xml.model.CosXmlRequest.
package com.tencent.cos.xml.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class CosXmlRequest {
    protected final String bucket, cosPath;
    final Map<String, String> queries = new LinkedHashMap<>();
    final Map<String, List<String>> headers = new LinkedHashMap<>();
    String requestURL;

    protected CosXmlRequest(String bucket, String cosPath) {
        this.bucket = bucket;
        this.cosPath = cosPath;
    }

    public abstract String getMethod();

    public String getBucket() { return bucket; }
    public String getCosPath() { return cosPath; }
    public void addQuery(String key, String value) { queries.put(key, value); }
    public Map<String, String> getQueries() { return queries; }
    public Map<String, List<String>> getRequestHeaders() { return headers; }
    public String getRequestURL() { return requestURL; }
    public void setRequestURL(String url) { requestURL = url; }
}
