// Stand-in for the Huawei OBS SDK for Android com.obs.services.model.HeaderResponse (the status of an answer).
package com.obs.services.model;

public class HeaderResponse {
    private int statusCode;

    public int getStatusCode() { return statusCode; }

    public void setStatusCode(int statusCode) { this.statusCode = statusCode; }
}
