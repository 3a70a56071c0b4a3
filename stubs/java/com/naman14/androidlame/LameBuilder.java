// Stand-in for TAndroidLame com.naman14.androidlame.LameBuilder (encoder settings).
package com.naman14.androidlame;

public class LameBuilder {
    int inSampleRate = 44100, outChannels = 2, outBitrate = 128, outSampleRate;

    public LameBuilder setInSampleRate(int v) { inSampleRate = v; return this; }

    public LameBuilder setOutChannels(int v) { outChannels = v; return this; }

    public LameBuilder setOutBitrate(int v) { outBitrate = v; return this; }

    public LameBuilder setOutSampleRate(int v) { outSampleRate = v; return this; }

    public AndroidLame build() { return new AndroidLame(this); }
}
