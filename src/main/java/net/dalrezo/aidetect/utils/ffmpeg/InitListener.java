/*
 * Callback contract for reporting whether a load finished or failed, with a reason string on
 * failure.
 */
package net.dalrezo.aidetect.utils.ffmpeg;

public interface InitListener {
    void onLoadSuccess();

    void onLoadFail(String reason);

}
