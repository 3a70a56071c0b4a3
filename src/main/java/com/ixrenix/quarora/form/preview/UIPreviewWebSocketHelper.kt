/*
 * Drives preview of form pages that the cloud IDE pushes over a local WebSocket server.
 * startActivity copies a bundled placeholder form into the form store, opens it as a type "200"
 * page that shows the phone's address, and starts the server on port 9999. Each received protocol
 * whose tenant code matches the logged-in tenant overwrites newuipreview.json and is then parsed
 * and loaded into the open preview page on the main thread. The launching activity is held weakly
 * and used only for toasts; clean drops it and stops the server.
 */
package com.ixrenix.quarora.form.preview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.ixrenix.apaas.engine.bizuiengine.FormJsonParser2
import com.ixrenix.apaas.engine.bizuiengine.FormPageManager2
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavHelper
import com.ixrenix.apaas.engine.bizuiengine.PageTypeFactory
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageBaseActivity2
import com.ixrenix.apaas.engine.persistence.uiform.uiFormStorePath
import com.ixrenix.apaas.servicese.flyeye.utils.Wifi
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.TipDialog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.net.InetSocketAddress

/**
 * @description UI预览 通过WebSocket协议连接云化IDE
 */
object UIPreviewWebSocketHelper {

    /**
     * Weak, so a finished activity can be collected; toasts are skipped once it is gone.
     */
    private var weakActivity: WeakReference<Activity>? = null

    /**
     * Runs on first use of this object, before startWebSocketServer reads the delegate, so the
     * server always gets these callbacks.
     */
    init {
        UIPreviewWebSocketInspector.delegate = object : UIPreviewWebSocketInspectorDelegate {
            override fun didConnected(alert: String) {
                showAlertView(alert)
            }

            override fun didReceived(protocol: String, teCode: String, params: String?) {
                val path = uiFormStorePath().appendPathComponet("newuipreview.json")
                Log.d("UIPreviewWebSocketHelper", "protocol params -> $params")
                // A mismatch, including no current tenant, shows an error on the preview page and
                // drops the message without writing it.
                if (teCode != UserInfo.tenant?.code) {
                    showErrorView()
                    return
                }

                if (writeToFile(path, protocol)) {
                    try {
                        val pageBean = FormJsonParser2.parse("newuipreview")
                        val formPage =
                            FormPageManager2.findPage("newuipreview") ?: return
                        var linkParam: Map<String, Any>? = null
                        if (params != null && params.isNotEmpty()) {
                            // 请求体的name:value 使用__linkparam作为Key
                            val LoginInfo = Gson().fromJson(params, HashMap::class.java)
                            linkParam = mapOf(Pair("__linkparam", LoginInfo))
                        }
                        val pageParam = FormPageNavHelper.NavParam(
                            pageBean.code,
                            pageBean.title ?: "",
                            pageBean.type ?: "",
                            linkParam ?: emptyMap()
                        )
                        // Page updates must run on the main thread, and this callback may arrive
                        // on the server's thread.
                        Dispatcher.mainIfNeed {
                            val page = formPage.pageCallback as? FormPageBaseActivity2
                            page?.navigationBar?.setTitle(pageBean.title ?: "")
                            (formPage.pageCallback as? FormPageBaseActivity2)?.loadPage(pageParam)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        showAlertView("表单打开失败")
                        return
                    }
                }
            }

            override fun didFailure(alert: String, exception: java.lang.Exception?) {
                showAlertView(alert)
            }
        }

    }

    fun startActivity(activity: Activity) {
        weakActivity = WeakReference(activity)
        startPageActivity()
    }

    fun clean() {
        weakActivity = null
        stopWebSocketService()
    }

    private fun startPageActivity() {
        val activity = weakActivity?.get() ?: return
        // The old file is deleted first because copyFileFromAssets skips an existing target, which
        // would otherwise leave the last pushed form in place.
        val path = uiFormStorePath().appendPathComponet("newuipreview.json")
        if (File(path).exists()) {
            FileUtil.deleteDirOrFile(File(path))
        }
        copyFileFromAssets(
            activity,
            "newpreview.json",
            uiFormStorePath(),
            "newuipreview.json"
        )
        // The copy returns nothing, so success is judged by the file existing; it is also missing
        // when the store directory does not exist.
        if (!File(path).exists()) {
            TipDialog.showToast("表单打开失败", activity)
            return
        }
        try {

            val pageClass = PageTypeFactory.formPageActivity("200")
            val ip = getMobileIP()
            // An empty address shows as localhost, for example "IP地址：localhost:9999".
            val header = translate("IP地址：${if (TextUtils.isEmpty(ip)) "localhost" else ip}:9999")
            val pageParam = FormPageNavHelper.NavParam(
                "newuipreview",
                "",
                "200",
                mapOf(
                    Pair(
                        "__linkparam",
                        mapOf(
                            Pair(
                                "ip", header
                            )
                        )
                    )
                )
            )
            val intent = Intent(activity, pageClass)
            intent.putExtra(FormPageNavHelper.navParam, pageParam)
            activity.startActivity(intent)
            // The server starts only after the page launch succeeds; if launching throws, no
            // server is started.
            startWebSocketService()

        } catch (e: Exception) {
            e.printStackTrace()
            TipDialog.showToast("表单打开失败", activity)
        }
    }

    private fun startWebSocketService() {
        // 获取local ip
        val localIP = getMobileIP()
        val socketAddress = InetSocketAddress(localIP, 9999)
        UIPreviewWebSocketInspector.startWebSocketServer(socketAddress)
    }

    private fun stopWebSocketService() {
        UIPreviewWebSocketInspector.stopWebSocketServer()
    }

    private fun getMobileIP(): String {
        return Wifi.ip
    }

    private fun showAlertView(alert: String) {
        // Toasts need a live activity and the UI thread, and delegate calls may come from a
        // background thread.
        val context = weakActivity?.get() ?: return
        context.runOnUiThread {
            TipDialog.showToast(alert, context)
        }
    }

    private fun showErrorView() {
        val formPage =
            FormPageManager2.findPage("newuipreview") ?: return
        // The error appears on the preview page itself, not on the activity that launched it.
        val context = formPage.pageCallback as FormPageBaseActivity2
        context.let {
            it.runOnUiThread {
                TipDialog.showError(
                    it,
                    translate("租户不相同")
                )
            }
        }
    }

    private fun copyFileFromAssets(context: Context, assetName: String, savePath: String, saveName: String) {

        val file = File(savePath)
        // Nothing is copied when the target directory is missing; the caller detects this because
        // the file does not exist.
        if (!file.exists()) return
        val path = savePath + "/" + saveName
        if (File(path).exists()) {
            Log.d("UIPreviewWebSocketHelper", "[copyFileFromAssets] file is exist: $path")
            return
        }

        try {
            context.assets.open(assetName).use { `is`: InputStream ->
            FileOutputStream(path).use { fos ->
            val buffer = ByteArray(1024)
            var byteCount = 0
            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            while (`is`.read(buffer).also { byteCount = it } != -1) { // 循环从输入流读取
                // buffer字节
                fos.write(buffer, 0, byteCount) // 将读取的输入流写入到输出流
            }
            fos.flush() // 刷新缓冲区
            `is`.close()
            fos.close()
            }
            }
            Log.d("UIPreviewWebSocketHelper", "[copyFileFromAssets] copy asset file: $assetName to : $path")
        } catch (e: IOException) {
            e.printStackTrace()
            // A partly written file is deleted on error, so the existence check in
            // startPageActivity reports the failure.
            File(path).delete()
        }
    }

    private fun writeToFile(filePath: String, protocol: String): Boolean {
        var fos: FileOutputStream? = null
        return try {
            // Truncates earlier content, so the file holds only the latest protocol.
            fos = FileOutputStream(File(filePath)) // 覆盖写入
            // encodeToByteArray writes the text as UTF-8.
            fos.write(protocol.encodeToByteArray())
            fos.flush()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        } finally {
            fos?.close()
        }
    }
}
