/*
 * Wraps a speech-recognition SDK engine behind a start/stop interface with callbacks. initAll
 * prepares the environment, creates one engine handle, sets its ASR options (including the asrId
 * and asrToken credentials from the companion), initializes it and registers a listener. startRec
 * and stopRec send directives to that handle, and close destroys the engine. The listener decodes
 * each payload as UTF-8 JSON. It forwards recognized text to SpeechListener.onSpeechMessage and
 * reports error code 1010 through onTimeOut.
 */
package com.ixrenix.quarora.xiaotong

import android.util.Log
import com.bytedance.speech.speechengine.SpeechEngine
import com.bytedance.speech.speechengine.SpeechEngineGenerator
import com.google.gson.Gson
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.quarora.xiaotong.data.SpeechRecError
import com.ixrenix.quarora.xiaotong.data.SpeechRecResponse
import java.util.UUID
import kotlin.text.Charsets

class SpeechRecHandler {
    /**
     * Set only by initAll; until then startRec and stopRec throw NullPointerException through the
     * !! dereference.
     */
    private var engine: SpeechEngine? = null
    private var engineHandler: Long = -1

    /**
     * Returns nothing; recognized text arrives asynchronously through the listener registered in
     * initAll.
     */
    fun startRec() {
        // SDK directive codes: 2001 is sent before 1000 to (re)start recognition
        engine!!.sendDirective(engineHandler, 2001, "")
        engine!!.sendDirective(engineHandler, 1000, "")
    }

    fun stopRec() {
        engine!!.sendDirective(engineHandler, 1001, "")
    }

    fun initAll(listener:SpeechListener){
        SpeechEngineGenerator.PrepareEnvironment(ApplicationContext.context, ApplicationContext.application)
        engine = SpeechEngineGenerator.getInstance()
        engineHandler = engine!!.createEngine()
        engine!!.setOptionString(engineHandler, "engine_name", "asr")
        // A fresh random uid is generated on every initAll call.
        engine!!.setOptionString(engineHandler, "uid", UUID.randomUUID().toString())
        // The credentials are copied from the companion at this point, so changing them later does
        // not affect an engine that is already initialized.
        engine!!.setOptionString(engineHandler, "appid", asrId)
        engine!!.setOptionString(engineHandler, "token", asrToken)
        engine!!.setOptionString(engineHandler, "asr_address", "wss://openspeech.bytedance.com")
        engine!!.setOptionString(engineHandler, "asr_uri", "/api/v2/asr")
        engine!!.setOptionString(engineHandler, "asr_cluster", "volcengine_input_common")
        engine!!.setOptionInt(engineHandler, "vad_max_speech_duration", 60000)
        engine!!.setContext(ApplicationContext.context)
        val ecode = engine!!.initEngine(engineHandler)
        // A nonzero code is only logged, and the listener is still registered below.
        if (ecode != 0) {
            Log.d("FBService", "Init Engine Faile: $ecode")
        }
        val gson = Gson()
        engine!!.setListener { type, data, size ->
            var result = data?.let { String(it, Charsets.UTF_8) }.toString()
            Log.d("FBService", "aresult type $type data $result")
            // 1201 / 1204: recognition result messages
            if (type == 1201 || type == 1204) {
                var asrResponse: SpeechRecResponse? = gson.fromJson(result, SpeechRecResponse::class.java)
                // Only the first item's text is forwarded; an empty list sends nothing.
                if (asrResponse?.result != null && asrResponse.result.isNotEmpty()) {
                    listener.onSpeechMessage(asrResponse.result[0].text)
                }
            }
            // Parse failures here are printed and swallowed instead of leaving the callback.
            try {
                // 1003: engine error message; error code 1010 signals a timeout
                if (type == 1003) {
                    var errorResponse: SpeechRecError = gson.fromJson(result, SpeechRecError::class.java)
                    if (errorResponse.err_code == 1010) {
                        listener.onTimeOut()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    fun close(){
        // Does nothing if initAll never ran.
        engine?.destroyEngine()
    }

    interface SpeechListener{
        fun onSpeechMessage(data:String)
        fun onTimeOut()
    }

    /**
     * Shared by all instances and read by initAll, so they must be assigned before it runs.
     */
    companion object {
        var asrId = ""
        var asrToken = ""
    }
}
