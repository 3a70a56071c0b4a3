// Stand-in for the Huawei OBS SDK for Android com.obs.services.model.HttpMethodEnum.
package com.obs.services.model;

public enum HttpMethodEnum { GET, PUT, POST, DELETE, HEAD, OPTIONS }
