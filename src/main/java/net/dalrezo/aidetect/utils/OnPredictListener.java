/*
 * Receives each Result that StitchHelper.onResult forwards to it.
 */
package net.dalrezo.aidetect.utils;

public interface OnPredictListener {
  void onResult(Result result);
}
