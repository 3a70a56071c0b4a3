package com.ixrenix.enginesdk.http.reqt;

/** Body of the AI server's tenant bill statistics (HttpManager); no caller in the app fills it. */
public class TenantBillStatRequest {
}
