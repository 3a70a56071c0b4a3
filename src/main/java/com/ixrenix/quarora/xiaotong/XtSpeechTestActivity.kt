/*
 * Opens a voice activity in the same package by its class name and closes itself. If that activity
 * cannot be found, it stays open and shows XtAssistantChatView instead.
 */
package com.ixrenix.quarora.xiaotong

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class XtSpeechTestActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The class is given as a string, so it is only resolved when startActivity runs.
        val intent = Intent().setClassName(packageName,
            "com.ixrenix.quarora.apaas.agent.SmartVoiceSmokeActivity")

        try {
            startActivity(intent)
            // The activity finishes only after the launch succeeds.
            finish()
        } catch (e: ActivityNotFoundException) {
            // 语音页面不存在时，退回到聊天视图
            XtAssistantChatView(this).attachToActivity(this)
        }
    }
}
