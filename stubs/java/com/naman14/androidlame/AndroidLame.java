// Stand-in for TAndroidLame com.naman14.androidlame.AndroidLame: the native LAME MP3 encoder can't
// load here, so encode produces no bytes (the caller writes nothing) and flush nothing.
package com.naman14.androidlame;

public class AndroidLame {
    AndroidLame(LameBuilder builder) { }

    public int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) { return 0; }

    public int flush(byte[] mp3buf) { return 0; }

    public void close() { }
}
