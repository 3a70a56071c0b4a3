// Stand-in for the WeCom (WeChat Work) SDK com.tencent.wework.api.model.WWMediaLink.
package com.tencent.wework.api.model;

public class WWMediaLink extends WWMediaMessage {
    public String webpageUrl;
    public String thumbUrl;
}
