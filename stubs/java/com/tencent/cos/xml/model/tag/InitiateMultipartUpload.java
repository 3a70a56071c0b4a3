// Stand-in for the Tencent Cloud COS Android SDK com.tencent.cos.xml.model.tag.InitiateMultipartUpload.
package com.tencent.cos.xml.model.tag;

public class InitiateMultipartUpload {
    public String bucket;
    public String key;
    public String uploadId;
}
