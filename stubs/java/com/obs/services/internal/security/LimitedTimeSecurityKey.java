// Stand-in for the Huawei OBS SDK for Android com.obs.services.internal.security.LimitedTimeSecurityKey.
package com.obs.services.internal.security;

import com.obs.services.model.ISecurityKey;
import java.util.Date;

public class LimitedTimeSecurityKey implements ISecurityKey {
    private final String accessKey, secretKey, securityToken;
    private final Date expiryDate;

    public LimitedTimeSecurityKey(String accessKey, String secretKey, String securityToken, Date expiryDate) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.securityToken = securityToken;
        this.expiryDate = expiryDate;
    }

    public String getAccessKey() { return accessKey; }
    public String getSecretKey() { return secretKey; }
    public String getSecurityToken() { return securityToken; }
    public Date getExpiryDate() { return expiryDate; }
}
