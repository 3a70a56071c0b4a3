package com.ixrenix.enginesdk.http.reqt;

/** Body of the AI server's face to ID card comparison (HttpManager); no caller in the app fills it. */
public class IdCardCompareRequest {
}
