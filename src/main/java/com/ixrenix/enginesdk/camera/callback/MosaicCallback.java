/*
 * Receives stitching progress as VideoStitchResult updates, then either the finished mosaic's path
 * and rotation degree or a failure message.
 */
package com.ixrenix.enginesdk.camera.callback;

import com.ixrenix.enginesdk.model.VideoStitchResult;

/**
 * Title: MosaicCallback<p>
 */
public interface MosaicCallback {
     void mosaicSuccess(String mosaicPath,int degree);
     void mosaicFailed(String error);
     void processMosaic(VideoStitchResult mosaicResult);

}
