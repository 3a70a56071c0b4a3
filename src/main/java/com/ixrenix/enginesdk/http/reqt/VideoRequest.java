package com.ixrenix.enginesdk.http.reqt;

import java.util.Map;

/** Body of the AI server's video detection. */
public class VideoRequest {
    private String videoUrl;
    private Map<String, Object> options;

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setOptions(Map<String, Object> options) {
        this.options = options;
    }
}
