// Stand-in for GSYVideoPlayer com.shuyu.gsyvideoplayer.utils.GSYVideoType (render type).
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    public static final int TEXTURE = 0;
    public static final int SUFRACE = 1;
    public static final int GLSURFACE = 2;

    public static int getRenderType() { return TEXTURE; }
}
