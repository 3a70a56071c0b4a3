// Stand-in for the Huawei OBS SDK for Android com.obs.services.model.ProgressStatus.
package com.obs.services.model;

public class ProgressStatus {
    private final double averageSpeed;
    private final int transferPercentage;

    public ProgressStatus(double averageSpeed, int transferPercentage) {
        this.averageSpeed = averageSpeed;
        this.transferPercentage = transferPercentage;
    }

    public double getAverageSpeed() { return averageSpeed; }
    public int getTransferPercentage() { return transferPercentage; }
}
