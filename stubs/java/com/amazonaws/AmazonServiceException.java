// Stand-in for the AWS SDK for Android com.amazonaws.AmazonServiceException (an error answer of the service).
package com.amazonaws;

public class AmazonServiceException extends AmazonClientException {
    private final int statusCode;

    public AmazonServiceException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() { return statusCode; }
}
