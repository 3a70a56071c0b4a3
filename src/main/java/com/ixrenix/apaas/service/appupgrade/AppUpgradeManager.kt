/*
 * Checks the server for a newer client version and, when one applies, shows an upgrade dialog
 * whose choices can ignore that version or download and install the new APK. Control runs from
 * checkUpdate to processUpgradeInfo to showDialog, and from the dialog's upgrade button to
 * downloadAPK. The returned SelectedResult tells the caller whether to keep loading its page. The
 * download runs on OkHttp's callback thread and posts every progress, finish and error callback to
 * the main thread.
 */
package com.ixrenix.apaas.service.appupgrade

import android.app.Activity
import android.content.pm.PackageManager
import com.google.gson.JsonObject
import com.ixrenix.apaas.service.appupgrade.util.AppUpgradeUtils
import com.ixrenix.apaas.servicese.bizhttp.BizHttpClient
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.utils.appExternalPath
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class AppUpgradeManager {

    /**
     * Result handed back to the caller of checkUpdate, telling it whether to continue loading the
     * page.
     */
    enum class SelectedResult {
        CONTINUE,//继续加载页面
        STARTDOWNLOAD//需要下载,不加载页面
    }

    companion object {
        /**
         * 执行检测更新
         */
        @Throws(Exception::class)
        fun checkUpdate(
            activity:Activity,
            request:(String, Map<String, String>) -> BizHttpOKResult
        ):SelectedResult {
            // The supplied request function gets the endpoint path and no parameters, and the
            // body's data is read as JSON; a JSON null means there is no upgrade info, so loading
            // continues.
            val response = request.invoke("/api/teapi/account/clientversion/checkclientversion",  emptyMap()).dataAsJson()
            if (response.isJsonNull) {
                return SelectedResult.CONTINUE
            } else {
                // Gson's asJsonObject throws if the data is not a JSON object, and checkUpdate
                // declares that it may throw.
                return processUpgradeInfo(activity,response.asJsonObject!!)
            }
        }

        @Throws(PackageManager.NameNotFoundException::class, InterruptedException::class, JSONException::class)
        fun processUpgradeInfo(activity:Activity,jsonObject: JsonObject) : SelectedResult{
            val updateBean: UpdateAppBean = UpdateAppBean()
            //接口返回的新版本号
            val versionname = jsonObject.get("versionname").asString
            //新版本app下载地址
            val versionurl = jsonObject.get("url").asString
            //更新说明(JSON)
            val description = jsonObject.get("description").asString
            //新版本号
            val versionCodeInt = jsonObject.get("versioncode").asString
            //是否强制更新，2为强制更新
            val forceUpdate = jsonObject.get("forceupdate").asString
            // Only the exact string "2" forces the update; "1" or "02" give false.
            val isForce = "2" == forceUpdate

            // The description field is itself a JSON string, parsed a second time with org.json; a
            // missing usermsg or devmsg throws JSONException.
            val descriptionObject = JSONObject(description)
            //用户信息
            val usermsg = descriptionObject.getString("usermsg")
            //开发者信息
            val devmsg = descriptionObject.getString("devmsg")

            //当前版本号
            val versionCode = activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode
            //接口返回服务器版本号
            val newversion = Integer.parseInt(versionCodeInt)

            //是否忽略此版本
            if (AppUpgradeUtils.isNeedIgnore(activity, versionname)) {
                // The ignore check uses the version name and runs before the version codes are
                // compared, so an ignored version is skipped even if it is newer.
                return SelectedResult.CONTINUE
            } else if (versionCode < newversion) {
                // Reached only when the installed code is strictly lower, e.g. installed 12 and
                // server "13"; equal codes continue. The target file is named after the URL's last
                // path segment, so ".../app-1.2.apk" is saved as appExternalPath()/app-1.2.apk.
                updateBean
                    .setUpdate("Yes")
                    .setNewVersion(versionname)
                    .setApkFileUrl(versionurl)
                    .setUpdateLog(usermsg)
                    .setConstraint(isForce)
                    .setShowIgnoreVersion(true)
                    .setTargetPath(
                        appExternalPath() + "/" + versionurl!!.split("/").last()
                    )
                    .setHideDialogOnDownloading(false)
                    .setDismissNotificationProgress(true)
                // The page-loading decision comes from the dialog.
                return showDialog(activity,updateBean)
            }else {
                return SelectedResult.CONTINUE
            }
        }

        @Throws(InterruptedException::class)
        fun showDialog(activity:Activity,updateAppBean: UpdateAppBean) : SelectedResult{
            val upgradeDlg = UpgradeDialog(activity,updateAppBean)
            val dismiss = upgradeDlg.show(object :UpgradeDialogDelegate{
                override fun dismissUpgradeDialogAndVersion() {
                    // Saves the version name, so a later isNeedIgnore check on the same name
                    // returns CONTINUE.
                    AppUpgradeUtils.saveIgnoreVersion(activity,updateAppBean.newVersion)
                    //忽略当前更新
                }

                // A plain dismiss does nothing extra, so the same version is offered again on the
                // next check.
                override fun dismissUpgradeDialog() {

                }
                override fun upgradeDialogFragmentOnClickUpgradeButton(progress: UpdateDownloadProgress) {
                    //下载Apk
                    downloadAPK(activity,updateAppBean,progress)
                }
            })
            // A true result from show means the user went to the download, and the caller should
            // not load the page.
            if (dismiss) {
                return SelectedResult.STARTDOWNLOAD
            } else {
                return SelectedResult.CONTINUE
            }
        }

        /**
         * Returns at once after enqueuing the request; the callbacks below run later on an OkHttp
         * thread.
         */
        fun downloadAPK(activity:Activity,updateAppBean: UpdateAppBean,progress: UpdateDownloadProgress) {
            val requestBuilder = Request.Builder()
            var httpRequest = requestBuilder.url(updateAppBean.apkFileUrl).build()
            var downloadClient = BizHttpClient.client
            downloadClient.newCall(httpRequest).enqueue(object : Callback{
                override fun onFailure(call: Call, e: IOException) {
                    println(e)
                    // Progress callbacks touch UI, so every one is posted to Dispatchers.Main.
                    GlobalScope.launch(Dispatchers.Main) {
                        progress.onException()
                    }
                }

                @Throws(IOException::class)
                override fun onResponse(call: Call, response: Response) {
                    // onStart is posted before the status check, so a non-success reply produces
                    // onStart and then onException.
                    GlobalScope.launch(Dispatchers.Main) {
                        progress.onStart()
                    }
                    var inputStream: InputStream? = null
                    var fileOutputStream: FileOutputStream? = null
                    var step = 4096
                    // total is a captured var, so a progress coroutine reads whatever value it
                    // holds when it runs, not when it was launched.
                    var total = 0
                    try {
                        if (!response.isSuccessful) {
                            throw IOException("HTTP " + response.code)
                        }
                        inputStream  = response.body!!.byteStream()
                        // contentLength is the reported body size; with count 8192 the first
                        // 4096-byte read reports 0.5.
                        var count = response.body!!.contentLength()
                        inputStream?.let { inputStream ->
                            val file = File(updateAppBean.targetPath)
                            // Any earlier file at the target path is removed before writing
                            // starts.
                            if (file.exists()) {
                                file.delete()
                            }
                            fileOutputStream = FileOutputStream(file)
                            var bytes= ByteArray(step)
                            var w = 0
                            // read returns -1 only at the end of the stream, and that ends the
                            // loop.
                            while (w != -1){
                                w = inputStream.read(bytes)
                                if (w != -1) {
                                    fileOutputStream!!.write(bytes, 0, w)
                                    total += w
                                    GlobalScope.launch(Dispatchers.Main) {
                                        progress.onProgress((total * 1.0 / count).toFloat(),count)
                                    }
                                }
                            }
                        }
                        // The file is flushed and closed before install is posted, so the
                        // installer sees the complete APK.
                        fileOutputStream!!.let {
                            it.flush()
                            it.close()
                        }
                        inputStream!!.close()
                        GlobalScope.launch(Dispatchers.Main) {
                            // Install and onFinish both run on the main thread after the write
                            // finishes.
                            AppUpgradeUtils.installApp(activity,File(updateAppBean.targetPath))
                            progress.onFinish()
                        }
                    } catch (e: Exception) {
                        GlobalScope.launch(Dispatchers.Main) {
                            progress.onException()
                        }
                        println(e)
                    } finally {
                        // Closes the streams on paths where an exception skipped the explicit
                        // closes above.
                        fileOutputStream?.close()
                        inputStream?.close()
                    }
                }

            })
        }
        
    }



}
