// Stand-in for the WeCom (WeChat Work) SDK com.tencent.wework.api.model.WWMediaText.
package com.tencent.wework.api.model;

public class WWMediaText extends WWMediaMessage {
    public String text;

    public WWMediaText(String text) { this.text = text; }
}
