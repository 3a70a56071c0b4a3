/*
 * Sets up the JPush push SDK at startup. init records collection consent, turns off automatic
 * wakeup, SDK debug logging and smart push, and only then starts the SDK with JPushInterface.init.
 */
package com.ixrenix.apaas.app.jpush;

import android.content.Context;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.ixrenix.apaas.utils.DeviceUtil;

public class JPush {

    private static final String TAG = "JPush";

    // 初始化 JPush
    public static void init(Context context) {
        // These consent and wakeup settings run before JPushInterface.init, so they are in place
        // when the SDK starts.
        JCollectionAuth.setAuth(context, true);
        JCollectionAuth.enableAutoWakeup(context, false);
        // 是否开启SDK log输出
        JPushInterface.setDebugMode(false);
        // 关闭智能推送
        JPushInterface.setSmartPushEnable(context, false);
        // 初始化 JPush
        JPushInterface.init(context);
    }

    public static void disablePush(){
    }

    public static void enablePush(){
    }

    // 用户退出登录时执行
    public static void onUserLoginOut() {
        unBindDevice(DeviceUtil.Companion.getDeviceCode());
    }

    private static void unBindDevice(String rId) {
    }
}
