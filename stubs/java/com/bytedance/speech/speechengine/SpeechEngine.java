// Stand-in for the ByteDance/Volcengine speech SDK com.bytedance.speech.speechengine.SpeechEngine:
// the native engine can't run here, so initEngine fails and a start directive answers with an
// engine error message (type 1003) through the listener.
package com.bytedance.speech.speechengine;

import android.content.Context;
import java.nio.charset.StandardCharsets;

public class SpeechEngine {
    public interface SpeechListener {
        void onSpeechMessage(int type, byte[] data, int len);
    }

    private static final int ERR_NOT_AVAILABLE = -1;
    private SpeechListener listener;

    public long createEngine() { return 1L; }

    public void setOptionString(long handle, String key, String value) { }

    public void setOptionInt(long handle, String key, int value) { }

    public void setContext(Context context) { }

    public int initEngine(long handle) { return ERR_NOT_AVAILABLE; }

    public void destroyEngine() { }

    public void setListener(SpeechListener listener) { this.listener = listener; }

    public int sendDirective(long handle, int directive, String data) {
        if (directive == 1000 && listener != null) {
            byte[] msg = "{\"err_code\":-1,\"err_msg\":\"speech engine not available\"}".getBytes(StandardCharsets.UTF_8);
            listener.onSpeechMessage(1003, msg, msg.length);
        }
        return ERR_NOT_AVAILABLE;
    }
}
