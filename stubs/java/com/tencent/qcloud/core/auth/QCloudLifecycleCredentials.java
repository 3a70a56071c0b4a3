// Stand-in for the Tencent Cloud COS Android SDK com.tencent.qcloud.core.auth.QCloudLifecycleCredentials.
package com.tencent.qcloud.core.auth;

public interface QCloudLifecycleCredentials {
    String getSecretId();

    boolean isValid();
}
