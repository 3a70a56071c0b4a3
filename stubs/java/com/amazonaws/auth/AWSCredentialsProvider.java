// Stand-in for the AWS SDK for Android com.amazonaws.auth.AWSCredentialsProvider.
package com.amazonaws.auth;

public interface AWSCredentialsProvider {
    AWSCredentials getCredentials();

    void refresh();
}
