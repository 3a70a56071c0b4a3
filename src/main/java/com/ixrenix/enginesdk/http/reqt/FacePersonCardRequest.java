package com.ixrenix.enginesdk.http.reqt;

/** Body of the AI server's face library person add and delete (HttpManager); no caller in the app fills it. */
public class FacePersonCardRequest {
}
