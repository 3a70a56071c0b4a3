/*
 * Reports a flagged photo and may warn the user, driven by the mode in CheatGlobalStore.
 * showTipStyle runs on the main thread in the activity's lifecycleScope and calls addLog first. It
 * then builds a dialog whose wording and cancelability follow the mode. In mode "2", confirming
 * the dialog removes the app's tasks and ends the process.
 */
package com.ixrenix.apaas.widget.view.photo

import android.app.ActivityManager
import android.os.Process
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.MaterialDialog
import com.ixrenix.apaas.flylog.probe.Probe
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.probe.CustomProbe
import com.ixrenix.apaas.utils.translate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.system.exitProcess

class CheatShowOperation(var activity: AppCompatActivity) {

    fun showTipStyle(pageTitle: String, message: String, photoType: String) {
        Log.d("clas", "classname $this.javaClass.hashCode()");
        // The coroutine belongs to the activity's lifecycle, so it is cancelled with the activity.
        // The probe is sent in every mode, including the empty default, before the mode is
        // checked.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            addLog(pageTitle, message, photoType)
            // "1" only warns the user, "2" warns and then closes the app
            if (CheatGlobalStore.cheatGlobalSwitch == "1" || CheatGlobalStore.cheatGlobalSwitch == "2") {
                val title = if (CheatGlobalStore.cheatGlobalSwitch == "2") "警告" else "提醒"
                val content = if (CheatGlobalStore.cheatGlobalSwitch == "2") "检测到本次拍照异常,App即将关闭" else "检测到本次拍照异常,请勿使用第三方软件"
                // Skips the dialog when the activity is finishing or destroyed. The same check
                // runs again just before show.
                if (activity.isFinishing || activity.isDestroyed) return@launch
                val dialog = MaterialDialog.Builder(activity)
                    .cancelable(CheatGlobalStore.cheatGlobalSwitch != "2")
                    .canceledOnTouchOutside(false)
                    .title(title.translate())
                    .content(content)
                    .positiveText("确定".translate())
                    .onPositive { dialog, action ->
                        if (CheatGlobalStore.cheatGlobalSwitch == "2") {
                            // Every app task is finished and removed from recents before the
                            // process is killed. exitProcess follows as a second way to end the
                            // process.
                            val manager =
                                activity.getSystemService(android.content.Context.ACTIVITY_SERVICE) as ActivityManager
                            manager.appTasks.forEach {
                                it.finishAndRemoveTask()
                            }
                            Process.killProcess(Process.myPid());
                            exitProcess(0)
                        }
                    }
                    .build()
                if (!activity.isFinishing && !activity.isDestroyed) {
                    dialog.show()
                }
            }
        }
    }

    fun addLog(title: String, message: String, photoType: String) {

        val jsonObject = JSONObject()
        jsonObject.put("imagedata", message)
        jsonObject.put("phototitle", title)
        jsonObject.put("type", photoType)

        // The JSON travels as a string under one "message" key, for example
        // {"imagedata":…,"phototitle":…,"type":…}.
        val info = mapOf("message" to jsonObject.toString())
        Log.d("imagehook", jsonObject.toString())
        FlyEye.sendProbeAsync {
            return@sendProbeAsync CustomProbe("imagehook", info) as Probe
        }
    }
}
