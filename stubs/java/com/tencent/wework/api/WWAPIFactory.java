// Stand-in for the WeCom (WeChat Work) SDK com.tencent.wework.api.WWAPIFactory: WeCom is never installed here, so messages are not sent.
package com.tencent.wework.api;

import android.content.Context;
import com.tencent.wework.api.model.WWMediaMessage;

public class WWAPIFactory {
    public static IWWAPI createWWAPI(Context context) {
        return new IWWAPI() {
            public boolean registerApp(String schema) { return true; }
            public boolean isWWAppInstalled() { return false; }
            public boolean isWWAppSupportAPI() { return false; }
            public boolean sendMessage(WWMediaMessage message) { return false; }
        };
    }
}
