package com.ixrenix.enginesdk.http.reqt;

/** Body of the AI server's video result query. */
public class VideoResultRequest {
    private String videoId;

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
