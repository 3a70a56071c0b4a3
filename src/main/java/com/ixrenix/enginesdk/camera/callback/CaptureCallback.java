/*
 * Reports a captured image's path and rotation degree, or an error message.
 */
package com.ixrenix.enginesdk.camera.callback;

/**
 * Title: CaptureCallback<p>
 */
public interface CaptureCallback {
     void captureResult(String imgPath,int degree);
     void error(String msg);
}
