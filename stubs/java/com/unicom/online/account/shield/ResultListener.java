// Stand-in for China Unicom one-click login com.unicom.online.account.shield.ResultListener.
package com.unicom.online.account.shield;

public interface ResultListener {
    void onResult(String result);
}
