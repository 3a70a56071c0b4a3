// Stand-in for the WeCom (WeChat Work) SDK com.tencent.wework.api.model.WWMediaMessage (the fields the app sets).
package com.tencent.wework.api.model;

public class WWMediaMessage {
    public String appPkg;
    public String appName;
    public String appId;
    public String agentId;
    public String title;
    public String description;
    public String schema;
}
