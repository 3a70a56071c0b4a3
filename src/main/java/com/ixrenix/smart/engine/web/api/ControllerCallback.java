package com.ixrenix.smart.engine.web.api;

import android.app.Activity;

import com.ixrenix.smart.engine.web.bridge.CallBack;

import java.util.Map;

/**
 * Page-level actions reached from web code. Map parameters may carry null values, except
 * setTextToSpeach. openFile, operation and setTextToSpeach report their result through CallBack.
 */
public interface ControllerCallback {
    void callPageEvent(Map<String, Object> params);
    void exitPage();
    Map<String, Object> getWebInitParams();
    void linkToMiniProgram(Map<String, Object> params);
    void linkToModule(Map<String, Object> map);
    void linkToPage(Map<String, Object> map);
    void openFile(Map<String, Object> params, CallBack complete);
    void operation(Map<String, Object> params, CallBack complete);
    void sendLog(Map<String, Object> content);
    void setNavigationBarReturnButton(boolean returnByJs);
    void setNavigationBarRightButton(Map<String, Object> params);
    void setNavigationBarTitle(String title, Activity activity);
    void setTextToSpeach(Map<String, Object> map, CallBack complete);
    void setViewAppearAction();
    void shareMessage(Map<String, Object> params);
    void showingWebviewPage(Map<String, Object> map);
    void stopTextToSpeach();
}
