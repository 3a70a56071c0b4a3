// Stand-in for the AWS SDK for Android com.amazonaws.auth.AWSCredentials.
package com.amazonaws.auth;

public interface AWSCredentials {
    String getAWSAccessKeyId();

    String getAWSSecretKey();
}
