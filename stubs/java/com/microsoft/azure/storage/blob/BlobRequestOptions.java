// Stand-in for the Azure Storage SDK for Android com.microsoft.azure.storage.blob.BlobRequestOptions.
package com.microsoft.azure.storage.blob;

public class BlobRequestOptions {
    private Integer timeoutIntervalInMs;
    private Integer maximumExecutionTimeInMs;

    public Integer getTimeoutIntervalInMs() { return timeoutIntervalInMs; }
    public void setTimeoutIntervalInMs(Integer v) { timeoutIntervalInMs = v; }
    public Integer getMaximumExecutionTimeInMs() { return maximumExecutionTimeInMs; }
    public void setMaximumExecutionTimeInMs(Integer v) { maximumExecutionTimeInMs = v; }
}
