/*
 * Speaks text through the Android TextToSpeech engine as one shared instance, set up for Chinese
 * at normal pitch and rate. The engine starts asynchronously: its init callback sets the language,
 * registers this object for progress events and clears isSuccess if Chinese is unavailable.
 * playText speaks through the engine, and every end, error or completion event is passed to one
 * PlayControllCallBack.
 */
package com.ixrenix.smart.engine.web.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;

public class SystemTTS extends UtteranceProgressListener implements TTS, TextToSpeech.OnUtteranceCompletedListener {

    private static SystemTTS singleton;
    /**
     * {@link TextToSpeech} 实例
     */
    private TextToSpeech textToSpeech;
    /**
     * Starts true and only the init callback can set it false, so calls made before init finishes
     * are not blocked.
     */
    private boolean isSuccess = true;
    private Context mContext;
    private PlayControllCallBack playControllCallBack;

    private SystemTTS(Context context) {
        // The application context is kept because the instance lives in a static field and must
        // not hold an Activity.
        mContext = context.getApplicationContext();
        // 定义并初始化TTSService
        textToSpeech = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int resLang = textToSpeech.setLanguage(Locale.CHINA); // 设置语言
                    textToSpeech.setPitch(1.0f);// 设置音调
                    textToSpeech.setSpeechRate(1.0f);//设置语速
                    textToSpeech.setOnUtteranceProgressListener(SystemTTS.this);
                    textToSpeech.setOnUtteranceCompletedListener(SystemTTS.this);
                    // A missing-data or unsupported result from setLanguage disables playback, so
                    // playText shows a toast instead.
                    if (resLang == TextToSpeech.LANG_MISSING_DATA || resLang == TextToSpeech.LANG_NOT_SUPPORTED) {
                        isSuccess = false;
                    }
                }
            }
        });
    }

    public void setPlayControllCallBack(PlayControllCallBack callBack) {
        this.playControllCallBack = callBack;
    }

    public static SystemTTS getInstance(Context context) {
        if (singleton == null) {
            synchronized (SystemTTS.class) {
                if (singleton == null) {
                    singleton = new SystemTTS(context);
                }
            }
        }
        return singleton;
    }

    @Override
    public void playText(String text) {
        if (!isSuccess) {
            Toast.makeText(mContext, "系统不支持中文播报", Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(() -> {
            if (textToSpeech != null) {
                HashMap<String, String> myHashAlarm = new HashMap<>();
                // Android only reports progress for utterances that carry an ID, so the fixed ID
                // "1" is what makes onDone and onError fire.
                myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "1");
                // QUEUE_FLUSH drops any speech still playing or queued before this text.
                textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, myHashAlarm);
            }
        }).run();
    }

    @Override
    public void stopSpeak() {
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        if (playControllCallBack != null) playControllCallBack.onPlayDoneListener();
    }


    /**
     * onDone, onError and onUtteranceCompleted all call the same done method, so a listener cannot
     * tell a failure from normal completion.
     */
    @Override
    public void onDone(String utteranceId) {
        if (playControllCallBack != null) playControllCallBack.onPlayDoneListener();
    }

    @Override
    public void onError(String utteranceId) {
        if (playControllCallBack != null) playControllCallBack.onPlayDoneListener();
    }

    @Override
    public void onStart(String utteranceId) {
    }


    public interface PlayControllCallBack {
        void onPlayDoneListener();
    }
}
