/*
 * Drives the UI preview flow for a form page. The first start opens a camera scan screen, and its
 * result comes back through receivedScanResult to be kept as the socket address; later starts go
 * straight to the preview page. Opening the page restores uipreview.json from the preview.json
 * asset, checks the scanned tenant code against the logged-in tenant, launches the form page and
 * then connects UIPreviewInspector. The delegate set at initialization writes each received
 * protocol over uipreview.json, parses it again and reloads the open page on the main thread.
 */
package com.ixrenix.quarora.form.preview

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.google.gson.Gson
import com.ixrenix.apaas.engine.bizuiengine.FormJsonParser2
import com.ixrenix.apaas.engine.bizuiengine.FormPageManager2
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavHelper
import com.ixrenix.apaas.engine.bizuiengine.PageTypeFactory
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageBaseActivity2
import com.ixrenix.apaas.engine.persistence.uiform.uiFormStorePath
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.vm.R
import com.ixrenix.apaas.widget.TipDialog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference

object UIPreviewHelper {
    /**
     * Held weakly so the singleton does not keep a finished activity alive; every step that needs
     * the activity stops once it has been collected.
     */
    private var weakActivity: WeakReference<Activity>? = null

    /**
     * Scanned address in the form ip:port;TeCode<tenant>, set only by receivedScanResult and
     * cleared by clean.
     */
    private var hostUrl: String? = null

    fun startActivity(activity: Activity) {
        weakActivity = WeakReference(activity)
        if (TextUtils.isEmpty(hostUrl)) {
            startScanActivity()
            return
        }
        startPageActivity()
    }

    fun clean() {
        weakActivity = null
        hostUrl = null
        UIPreviewInspector.close()
    }

    /**
     * Ignored when the activity is gone; an empty result shows a toast and leaves the stored
     * address unchanged.
     */
    fun receivedScanResult(result: String?) {
        if (weakActivity?.get() == null) {
            return
        }

        if (TextUtils.isEmpty(result)) {
            weakActivity?.get()?.let {
                TipDialog.showToast("无效Socket链接地址", it)
            }
            return
        }
        this.hostUrl = result
        startPageActivity()
    }

    /**
     * Opens the scanner only when camera and storage permissions are both granted; otherwise it
     * shows the camera-permission message.
     */
    private fun startScanActivity() {
        weakActivity?.get()?.let { activity ->
            checkPermission(activity) { isPermission ->
                if (isPermission){
                    val intent = Intent(activity, UIPreviewScanActivity::class.java)
                    activity.startActivity(intent)
                }else{
                    Toast.makeText(activity, "", Toast.LENGTH_SHORT).apply {
                        setText(activity.getString(R.string.camera_permission_not_granted))
                        show()
                    }
                }
            }
        }
    }

    /**
     * Requests both permissions under a fresh request code and reports whether all of them passed;
     * an exception thrown by the callback is caught and printed.
     */
    private fun checkPermission(activity: Activity, callback: (isPermission: Boolean) -> Unit) {
        val requestCode = PermissionRequestUtil.getRequestCode()
        val permissions = arrayListOf<String>()
        permissions.add(Manifest.permission.CAMERA)
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        PermissionRequestUtil.addRequestPermission(requestCode, permissions) { allPass, _ ->
            try {
                callback.invoke(allPass)
            }catch (e: Exception){
                e.printStackTrace()
            }
            true
        }.ensurePermissionGranted(requestCode, activity)
    }

    private fun startPageActivity() {
        weakActivity?.get()?.let { activity ->
            val pageCode = "uipreview"
            // Deleting first matters because copyFileFromAssets skips the copy when the target
            // exists, so each launch starts again from the bundled preview.json.
            val jsonFilePath = uiFormStorePath().appendPathComponet("${pageCode}.json")
            if (File(jsonFilePath).exists()){
                FileUtil.deleteDirOrFile(File(jsonFilePath))
            }
            copyFileFromAssets(activity, "preview.json", uiFormStorePath(), "${pageCode}.json")
            try {
                hostUrl?.let {
                    // Example: "example-host:7777;TeCodeT01" splits into "example-host:7777" and
                    // "TeCodeT01", which gives host example-host, port 7777 and tenant T01. Any
                    // other number of parts ends the method with no feedback.
                    val socketInfos = it.split(";")
                    if (socketInfos.size != 2) {
                        return
                    }
                    socketInfos.firstOrNull()?.let { socketInfo ->
                        val socketInfoArr = socketInfo.split(":")
                        if (socketInfoArr != null) {
                            val teCode =
                                socketInfos?.lastOrNull()?.replace("TeCode", "") ?: ""
                            // replace removes every occurrence of TeCode, and a tenant mismatch
                            // stops here, before the page opens or any socket connects.
                            if (teCode != UserInfo.tenant?.code) {
                                TipDialog.showError(activity, "租户不相同")
                                return
                            }
                            PageTypeFactory.formPageActivity("200").let {
                                FormPageNavHelper.BuildParam(pageCode).setPageType("200").startActivity(activity, it)
                            }

                            // The socket connects one second after the page launch; the delegate
                            // drops any protocol that arrives while FormPageManager2.findPage
                            // finds no uipreview page.
                            Dispatcher.delay(1000) {
                                UIPreviewInspector.connect(
                                        socketInfoArr?.firstOrNull() ?: "",
                                        SafeParser.safeToInt(socketInfoArr.lastOrNull())
                                )
                            }
                        }

                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                TipDialog.showToast("表单打开失败", activity)
            }
        }
    }

    /**
     * Runs once, when the object is first used, and replaces any delegate already set on
     * UIPreviewInspector.
     */
    init {
        UIPreviewInspector.delegate = object : UIPreviewInspectorDelegate {
            override fun didReceived(protocol: String, params: String?) {
                val jsonFilePath = uiFormStorePath().appendPathComponet("uipreview.json")
                Log.d("UIPreviewHelper", "protocol params $params")
                // A failed write stops here so the page is not reloaded from the previous file
                // contents.
                if (!writeToFile(jsonFilePath, protocol)) {
                    return
                }

                try {
                    val formModel = FormJsonParser2.parse("uipreview")

                    val page = FormPageManager2.findPage("uipreview") ?: return

                    // An empty or missing linkparam gives no page parameters; otherwise the parsed
                    // JSON map is passed under the __linkparam key.
                    val pageParam = if (params.isNullOrEmpty())  mapOf() else {
                        val linkParam = Gson().fromJson<HashMap<Any, Any>>(params , HashMap::class.java)
                        mapOf("__linkparam" to linkParam)
                    }

                    FormPageNavHelper.NavParam(formModel.code, formModel.title ?: "", formModel.type ?: "", pageParam).let {
                        // loadPage runs on the main thread, and only when the page's callback is a
                        // FormPageBaseActivity2.
                        Dispatcher.mainIfNeed {
                            (page.pageCallback as? FormPageBaseActivity2)?.loadPage(it)
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun didFailure(exception: Exception) {

            }
        }
    }

    /**
     * Copies an asset only when the target folder exists and the target file does not, streaming
     * it in 1024-byte chunks; IO errors are printed, not thrown.
     */
    private fun copyFileFromAssets(context: Context, assetName: String, savePath: String, saveName: String) {
        val folderDirectory = File(savePath)
        if (!folderDirectory.exists()) {
            return
        }

        val filePath = "$savePath/$saveName"
        if (!File(filePath).exists()) {
            try {
                val inputStream = context.assets.open(assetName)
                val outStream = FileOutputStream(filePath)

                val buffer = ByteArray(1024)
                var length: Int
                while (inputStream.read(buffer).also { length = it } != -1) {
                    outStream.write(buffer, 0, length)
                }
                outStream.flush()

                inputStream.close()
                outStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            Log.d("UIPreviewHelper", "[copyFileFromAssets] copy asset file: $assetName to : $filePath")
        } else {
            Log.d("UIPreviewHelper", "[copyFileFromAssets] file is exist: $filePath")
        }
    }

    /**
     * Overwrites the file with the content as UTF-8 and reports success; the stream is closed in
     * finally whether or not the write failed.
     */
    private fun writeToFile(filePath: String, content: String): Boolean {
        var outputStream: FileOutputStream? = null
        try {
            outputStream = FileOutputStream(File(filePath))
            outputStream.write(content.encodeToByteArray())
            outputStream.flush()
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        } finally {
            outputStream?.close()
        }
    }
}
