// Stand-in for the WeCom (WeChat Work) SDK com.tencent.wework.api.model.WWMediaImage.
package com.tencent.wework.api.model;

public class WWMediaImage extends WWMediaMessage {
    public String fileName;
    public String filePath;
}
