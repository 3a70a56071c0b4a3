/*
 * Callback contract for reporting success, failure and progress of a compression run, each carried
 * as a string.
 */
package net.dalrezo.aidetect.utils.ffmpeg;

public interface CompressListener {


    void onExecSuccess(String message);


    void onExecFail(String reason);


    void onExecProgress(String message);
}
