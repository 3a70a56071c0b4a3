// Stand-in for the WeCom (WeChat Work) SDK com.tencent.wework.api.IWWAPI.
package com.tencent.wework.api;

import com.tencent.wework.api.model.WWMediaMessage;

public interface IWWAPI {
    boolean registerApp(String schema);

    boolean isWWAppInstalled();

    boolean isWWAppSupportAPI();

    boolean sendMessage(WWMediaMessage message);
}
