// Stand-in for the Huawei OBS SDK for Android com.obs.services.ObsConfiguration.
package com.obs.services;

public class ObsConfiguration {
    private int connectionTimeout = 60000, socketTimeout = 60000, maxConnections = 1000, maxErrorRetry = 3;
    private String endPoint = "";
    private boolean pathStyle;

    public int getConnectionTimeout() { return connectionTimeout; }
    public void setConnectionTimeout(int v) { connectionTimeout = v; }
    public int getSocketTimeout() { return socketTimeout; }
    public void setSocketTimeout(int v) { socketTimeout = v; }
    public int getMaxConnections() { return maxConnections; }
    public void setMaxConnections(int v) { maxConnections = v; }
    public int getMaxErrorRetry() { return maxErrorRetry; }
    public void setMaxErrorRetry(int v) { maxErrorRetry = v; }
    public String getEndPoint() { return endPoint; }
    public void setEndPoint(String v) { endPoint = v; }
    public boolean isPathStyle() { return pathStyle; }
    public void setPathStyle(boolean v) { pathStyle = v; }
}
