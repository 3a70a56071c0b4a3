// Stand-in for the Tencent Cloud COS Android SDK com.tencent.cos.xml.model.object.GetObjectRequest (saves the object to a local folder and file name).
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlRequest;

public class GetObjectRequest extends CosXmlRequest {
    private final String savePath, saveFileName;

    public GetObjectRequest(String bucket, String cosPath, String savePath, String saveFileName) {
        super(bucket, cosPath);
        this.savePath = savePath;
        this.saveFileName = saveFileName;
    }

    public String getMethod() { return "GET"; }
    public String getSavePath() { return savePath; }
    public String getSaveFileName() { return saveFileName; }
}
