package com.ixrenix.enginesdk.http.reqt;

/** Body of the AI server's picture similarity request and result (HttpManager); no caller in the app fills it. */
public class ImageSimilarityRequest {
}
