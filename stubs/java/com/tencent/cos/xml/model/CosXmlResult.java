// Stand-in for the Tencent Cloud COS Android SDK com.tencent.cos.xml.model.CosXmlResult.
package com.tencent.cos.xml.model;

import java.util.List;
import java.util.Map;

public class CosXmlResult {
    public int httpCode;
    public String httpMessage;
    public Map<String, List<String>> headers;
    public String accessUrl;
}
