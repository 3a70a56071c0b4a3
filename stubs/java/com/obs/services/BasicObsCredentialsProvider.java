// Stand-in for the Huawei OBS SDK for Android com.obs.services.BasicObsCredentialsProvider.
package com.obs.services;

import com.obs.services.model.ISecurityKey;

public class BasicObsCredentialsProvider implements IObsCredentialsProvider {
    private volatile ISecurityKey securityKey;

    public BasicObsCredentialsProvider(ISecurityKey securityKey) { this.securityKey = securityKey; }

    public void setSecurityKey(ISecurityKey securityKey) { this.securityKey = securityKey; }

    public ISecurityKey getSecurityKey() { return securityKey; }
}
