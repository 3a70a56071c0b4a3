// Stand-in for the Huawei OBS SDK for Android com.obs.services.model.ProgressListener.
package com.obs.services.model;

public interface ProgressListener {
    void progressChanged(ProgressStatus status);
}
