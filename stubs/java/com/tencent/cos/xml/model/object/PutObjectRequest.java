// Stand-in for the Tencent Cloud COS Android SDK com.tencent.cos.xml.model.object.PutObjectRequest (made by the upload task).
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlRequest;

public class PutObjectRequest extends CosXmlRequest {
    private final String srcPath;

    public PutObjectRequest(String bucket, String cosPath, String srcPath) {
        super(bucket, cosPath);
        this.srcPath = srcPath;
    }

    public String getMethod() { return "PUT"; }
    public String getSrcPath() { return srcPath; }
}
