// Stand-in for GSYVideoPlayer com.shuyu.gsyvideoplayer.GSYVideoManager: the shared player manager;
// there is no player engine here, so it only keeps the seek position.
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

public class GSYVideoManager implements GSYVideoViewBridge {
    private static final GSYVideoManager INSTANCE = new GSYVideoManager();
    private long position;

    public static GSYVideoManager instance() { return INSTANCE; }

    public static void releaseAllVideos() { INSTANCE.releaseMediaPlayer(); }

    @Override
    public void seekTo(long time) { position = time; }

    @Override
    public void releaseMediaPlayer() { position = 0; }
}
