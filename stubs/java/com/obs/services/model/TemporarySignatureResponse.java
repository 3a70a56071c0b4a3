// Stand-in for the Huawei OBS SDK for Android com.obs.services.model.TemporarySignatureResponse.
package com.obs.services.model;

public class TemporarySignatureResponse {
    private final String signedUrl;

    public TemporarySignatureResponse(String signedUrl) { this.signedUrl = signedUrl; }

    public String getSignedUrl() { return signedUrl; }
}
