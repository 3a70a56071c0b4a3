// Stand-in for the Tencent Cloud COS Android SDK com.tencent.qcloud.core.auth.QCloudCredentialProvider.
package com.tencent.qcloud.core.auth;

import com.tencent.qcloud.core.common.QCloudClientException;

public interface QCloudCredentialProvider {
    QCloudLifecycleCredentials getCredentials() throws QCloudClientException;
}
