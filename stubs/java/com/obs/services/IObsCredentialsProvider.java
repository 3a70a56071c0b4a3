// Stand-in for the Huawei OBS SDK for Android com.obs.services.IObsCredentialsProvider.
package com.obs.services;

import com.obs.services.model.ISecurityKey;

public interface IObsCredentialsProvider {
    void setSecurityKey(ISecurityKey securityKey);

    ISecurityKey getSecurityKey();
}
