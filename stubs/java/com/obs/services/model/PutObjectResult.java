// Stand-in for the Huawei OBS SDK for Android com.obs.services.model.PutObjectResult.
package com.obs.services.model;

public class PutObjectResult extends HeaderResponse {
}
