package com.ixrenix.enginesdk.http.reqt;

import java.util.List;

/** Body of the AI server's picture comparison: each of urls against baseUrl. */
public class ImageCompareRequest {
    private String baseUrl;
    private List<String> urls;

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }
}
