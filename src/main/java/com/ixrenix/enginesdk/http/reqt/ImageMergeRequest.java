package com.ixrenix.enginesdk.http.reqt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Body of the AI server's picture merge: the pictures in order, price detection, detect type, options.
 */
public class ImageMergeRequest {
    private List<String> imageUrls = new ArrayList<>();
    private String priceDetect;
    private Integer detectType;
    private Map<String, String> options;

    public void addImageUrl(String url) {
        imageUrls.add(url);
    }

    public void setPriceDetect(String priceDetect) {
        this.priceDetect = priceDetect;
    }

    public void setDetectType(int detectType) {
        this.detectType = detectType;
    }

    public void setOptions(Map<String, String> options) {
        this.options = options;
    }
}
