package com.ixrenix.enginesdk.http.reqt;

/** Body of the AI server's cropped picture comparison (HttpManager); no caller in the app fills it. */
public class ImageCropCompareRequest {
}
