// Stand-in for GSYVideoPlayer com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge.
package com.shuyu.gsyvideoplayer.video.base;

public interface GSYVideoViewBridge {
    void seekTo(long time);

    void releaseMediaPlayer();
}
