// Stand-in for the Tencent Cloud COS Android SDK com.tencent.cos.xml.model.object.HeadObjectRequest.
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlRequest;

public class HeadObjectRequest extends CosXmlRequest {
    public HeadObjectRequest(String bucket, String cosPath) { super(bucket, cosPath); }

    public String getMethod() { return "HEAD"; }
}
