// Stand-in for the AWS SDK for Android com.amazonaws.HttpMethod.
package com.amazonaws;

public enum HttpMethod { GET, POST, PUT, DELETE, HEAD, PATCH }
