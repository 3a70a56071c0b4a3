// Stand-in for the Huawei OBS SDK for Android com.obs.services.model.SpecialParamEnum (sub-resources of a signed request).
package com.obs.services.model;

public enum SpecialParamEnum { ACL, METADATA }
