// Stand-in for GSYVideoPlayer com.shuyu.gsyvideoplayer.utils.GSYVideoType (render type).
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    public static final int TEXTURE = 0;

    public static int getRenderType() { return TEXTURE; }
}
