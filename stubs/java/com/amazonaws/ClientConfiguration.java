// Stand-in for the AWS SDK for Android com.amazonaws.ClientConfiguration (timeouts and retries).
package com.amazonaws;

public class ClientConfiguration {
    private int connectionTimeout = 15000, socketTimeout = 15000, maxConnections = 10, maxErrorRetry = 2;

    public int getConnectionTimeout() { return connectionTimeout; }
    public void setConnectionTimeout(int v) { connectionTimeout = v; }
    public int getSocketTimeout() { return socketTimeout; }
    public void setSocketTimeout(int v) { socketTimeout = v; }
    public int getMaxConnections() { return maxConnections; }
    public void setMaxConnections(int v) { maxConnections = v; }
    public int getMaxErrorRetry() { return maxErrorRetry; }
    public void setMaxErrorRetry(int v) { maxErrorRetry = v; }
}
