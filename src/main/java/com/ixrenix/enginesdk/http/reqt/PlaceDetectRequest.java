package com.ixrenix.enginesdk.http.reqt;

/** Body of the AI server's place detection: the picture and the number of places in it. */
public class PlaceDetectRequest {
    private String url;
    private int size;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
