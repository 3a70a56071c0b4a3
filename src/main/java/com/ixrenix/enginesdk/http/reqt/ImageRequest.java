package com.ixrenix.enginesdk.http.reqt;

import com.ixrenix.enginesdk.http.bean.Location;

import java.util.HashMap;
import java.util.Map;

/**
 * Body of the AI server's single-image detections (shelf, freezer, water heap, fake photo, OCR).
 */
public class ImageRequest {
    private String url;
    private String identityId;
    private String batchId;
    private String priceDetect;
    private Map<String, Object> options;
    private Location location;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public void setPriceDetect(String priceDetect) {
        this.priceDetect = priceDetect;
    }

    public void setOptions(Map<String, Object> options) {
        this.options = options;
    }

    public void addOption(String key, Object value) {
        if (options == null) options = new HashMap<>();
        options.put(key, value);
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
