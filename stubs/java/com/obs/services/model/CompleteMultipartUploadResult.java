// Stand-in for the Huawei OBS SDK for Android com.obs.services.model.CompleteMultipartUploadResult.
package com.obs.services.model;

public class CompleteMultipartUploadResult extends HeaderResponse {
}
