// Stand-in for the AWS SDK for Android com.amazonaws.auth.BasicSessionCredentials.
package com.amazonaws.auth;

public class BasicSessionCredentials implements AWSCredentials {
    private final String accessKey, secretKey, sessionToken;

    public BasicSessionCredentials(String accessKey, String secretKey, String sessionToken) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.sessionToken = sessionToken;
    }

    public String getAWSAccessKeyId() { return accessKey; }
    public String getAWSSecretKey() { return secretKey; }
    public String getSessionToken() { return sessionToken; }
}
