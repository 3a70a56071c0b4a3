package com.ixrenix.enginesdk.http.reqt;

/** Body of the AI server's ID card OCR (HttpManager); no caller in the app fills it. */
public class OcrIdCardRequest {
}
