// Stand-in for China Telecom one-click login cn.com.chinatelecom.account.sdk.ResultListener.
package cn.com.chinatelecom.account.sdk;

public interface ResultListener {
    void onResult(String result);
}
