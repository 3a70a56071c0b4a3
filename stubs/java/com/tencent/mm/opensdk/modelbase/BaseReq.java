// Stand-in for the WeChat Open SDK com.tencent.mm.opensdk.modelbase.BaseReq.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
