// Stand-in for the ByteDance/Volcengine speech SDK com.bytedance.speech.speechengine.SpeechEngineGenerator.
package com.bytedance.speech.speechengine;

import android.app.Application;
import android.content.Context;

public class SpeechEngineGenerator {
    public static boolean PrepareEnvironment(Context context, Application application) { return true; }

    public static SpeechEngine getInstance() { return new SpeechEngine(); }
}
