package com.ixrenix.enginesdk.http.reqt;

/** Body of the AI server's picture similarity collection (HttpManager); no caller in the app fills it. */
public class ImageSimilarityCollectRequest {
}
