// Stand-in for the Huawei OBS SDK for Android com.obs.services.model.ISecurityKey.
package com.obs.services.model;

public interface ISecurityKey {
    String getAccessKey();

    String getSecretKey();

    String getSecurityToken();
}
