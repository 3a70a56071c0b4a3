package com.ixrenix.jiyansdk;

import com.ixrenix.jiyansdk.utils.CompletionCallback;
import com.ixrenix.jiyansdk.utils.JiYanException;
import com.ixrenix.jiyansdk.utils.MainThread;
import com.ixrenix.jiyansdk.utils.NetworkInfo;

/** Hands the one-click login to the helper of the SIM card's carrier. */
public class AuthHelper {

    public static void preLogin(CompletionCallback callback) {
        switch (NetworkInfo.getOperatorType()) {
            case CMCC:
                com.ixrenix.jiyansdk.mobile.AuthHelper.preLogin(callback);
                break;
            case CUCC:
                com.ixrenix.jiyansdk.unicom.AuthHelper.preLogin(callback);
                break;
            case CTCC:
                com.ixrenix.jiyansdk.telecom.AuthHelper.preLogin(callback);
                break;
            default:
                MainThread.postIfNeed(() -> callback.handler(null, new JiYanException("10004")));
        }
    }
}
