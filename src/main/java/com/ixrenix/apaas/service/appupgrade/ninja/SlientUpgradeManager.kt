/*
 * Drives in-app package upgrades: it asks a server for the newest version, compares it with the
 * installed version code, downloads the package into a local upgrade directory (resuming a partial
 * file with a range request) and asks the user to install it once its size equals the length the
 * server reported. Automatic checks go ahead only when checkIfFirstUpdatePerDay allows it or
 * downloaded files already exist. Manual checks ask the user before downloading when wifi is
 * unavailable. Every stage reports through broadcastUpgradeStatus, which sets the shared
 * isDownloading flag and sends a broadcast with a status and a tip. Preferences hold the per-tag
 * check timestamps, the expected length of each downloaded file keyed by its file name, and the
 * URL of a download in progress.
 */
package com.ixrenix.apaas.service.appupgrade.ninja

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import com.afollestad.materialdialogs.MaterialDialog
import com.ixrenix.apaas.service.appupgrade.util.AppUpgradeUtils
import com.ixrenix.apaas.servicese.bizhttp.BizHttpClient
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.DateUtil
import com.ixrenix.apaas.utils.SPHelper
import com.ixrenix.apaas.utils.SPUtils
import com.ixrenix.apaas.utils.appExternalPath
import com.ixrenix.apaas.utils.reachable.Reachable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

object SlientUpgradeManager {

    /**
     * Preference file name under which the check timestamps are stored and cleared.
     */
    private val NAME = "SlientUpgradeManager"

    /**
     * Timestamp key for automatic checks; written by beginUpgrade only after the version request
     * returns data.
     */
    private val TIME_REC_TAG = "checkTime"
    /**
     * Timestamp key used only by autoForceUpgrade, and cleared by cleanCache.
     */
    private val FORCE_TIME_REC_TAG = "forcCheckTime"
    /**
     * Preference file mapping a downloaded file name (the last URL segment) to the content length
     * the server reported for it. checkApkAvaiable compares against this value to tell a finished
     * file from a partial one.
     */
    private val DOWNLOAD_APK_LENGTH = "downloadApkLength"
    /**
     * Directory holding downloaded packages. Each file is named after the last path segment of its
     * download URL, so one URL always maps to one file.
     */
    private val DEFAULT_PATH = appExternalPath() + "/upgrade";

    /**
     * Action of the status broadcast; receivers read the boolean extra "status" and the string
     * extra "tip".
     */
    const val BROADCAST_TAG = "UPGRADE_STATUS_REFRESH"

    /**
     * Request code passed to startActivityForResult when the unknown-sources settings screen is
     * opened.
     */
    public const val REQUEST_UNKONWN_INSTALL_CODE = 0x1010

    /**
     * Mirrors the status of the latest broadcast, because broadcastUpgradeStatus assigns it, so it
     * is true while a check is running as well as during a transfer.
     */
    @Volatile
    var isDownloading = false


    /**
     * The last enqueued download call, kept so that cancel() can stop it.
     */
    @Volatile
    private var call: Call? = null

    /**
     * Must be set by initUpgradeConfig before any version request; if it is not, reading this
     * lateinit property throws UninitializedPropertyAccessException.
     */
    private lateinit var httpOperation: SlientUpgradeHttpOperation

    /**
     * Fallback activity for the install prompt when the context given to a download is not a live
     * Activity. It is held weakly, so a destroyed activity can be collected and the prompt is then
     * skipped.
     */
    internal var tipsActivity: WeakReference<Activity>? = null


    fun initUpgradeConfig() {
        this.httpOperation = SlientUpgradeHttpOperation()
    }

    /**
     * Stores the activity as the prompt fallback, then runs the whole automatic flow on the IO
     * dispatcher so the blocking version request stays off the main thread.
     */
    fun autoCheckUpgrade(context: Activity) {
        tipsActivity = WeakReference(context)
        GlobalScope.launch(Dispatchers.IO) {
            autoUpgrade(context)
        }
    }

    /**
     * The handler runs on the main dispatcher in both branches. The first-of-the-day branch also
     * records the forced-check timestamp, so later calls that day take the other branch.
     */
    fun autoForceUpgrade(context: Context, handler: () -> Any?) {
        val thiz = this
        GlobalScope.launch(Dispatchers.IO) {
            if (thiz.checkIfFirstUpdatePerDay(thiz.FORCE_TIME_REC_TAG)) {
                thiz.recLastCheckUpdateTime(thiz.FORCE_TIME_REC_TAG)
                GlobalScope.launch(Dispatchers.Main) {
                    handler()
                }
            } else {
                GlobalScope.launch(Dispatchers.Main) {
                    handler()
                }
            }

        }
    }



    /**
     * Stores the current wall-clock time in milliseconds under the given tag.
     */
    internal fun recLastCheckUpdateTime(type: String) {
        SPHelper.putLong(NAME, type, System.currentTimeMillis())
    }

    private fun clearLastCheckUpdateTime(type: String) {
        SPHelper.remove(ApplicationContext.context, NAME, type)
    }

    /**
     * Returns true when no timestamp is stored (the -1 default, or any value not above zero). It
     * also returns true when the stored time is not later than the value DateUtil.getCompareTime
     * gives for now and "0:0", or when that call throws ClassNotFoundException.
     */
    internal fun checkIfFirstUpdatePerDay(type: String): Boolean {
        val lastCheckUpdateTime = SPHelper.getLong(NAME, type, -1)

        return if (lastCheckUpdateTime > 0) {
            try {
                lastCheckUpdateTime <= DateUtil.getCompareTime(System.currentTimeMillis(), "0:0")
            } catch (e: ClassNotFoundException) {
                e.printStackTraceAndLog();
                true
            }
        } else {
            true
        }
    }

    /**
     * Runs on the default dispatcher. Each exit that stops the flow broadcasts a false status. A
     * proceed result (wifi available, or the user confirms the dialog) hands the list of existing
     * files to completeHandler, and beginUpgrade then queries the version again.
     */
    private fun checkNeedManualUpgrade(context: Activity, completeHandler: (Boolean, List<String>) -> Unit) {

      GlobalScope.launch {

          // 请求网络版本归档
          val versionMap = try {
              // Any exception from the request, such as a missing JSON key or a network error, is
              // treated like an empty answer: the user is told they already have the latest
              // version.
              checkVersionNewAbout()
          } catch (e: Exception) {
              mapOf<String, String>()
          }

          // 未获取到更新列表则停止更新
          if (versionMap.isEmpty()) {
              broadcastUpgradeStatus(context, false, "已经是最新版本")
              return@launch
          }

          // 获取当前版本号
          val currentVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
              context.packageManager.getPackageInfo(ApplicationContext.context.packageName, 0).longVersionCode
          } else {
              context.packageManager.getPackageInfo(ApplicationContext.context.packageName, 0).versionCode.toLong()
          }

          // The server version string must parse as an Int, otherwise toInt throws. Example:
          // installed code 41 and server "42" continue; installed 42 and server "42" stop here.
          if (currentVersionCode >= (versionMap["version"] ?: error("-1")).toInt()) {
              broadcastUpgradeStatus(context, false, "已经是最新版本")
              return@launch
          }

          // 如果wifi可用,则可以更新
          if (Reachable.isWifiAvailable()) {
              val existUpdateFiles = getExistUpgradeDownloadFile()
              completeHandler(true, existUpdateFiles)
              return@launch
          }

          // 弹窗,显示当前新更新内容以供提示
          val isOk = showUpgradeAlert(context, "检测到新版本,是否立即下载?")

          if (!isOk) {
              // 如果不不更新,则不进行更新
              broadcastUpgradeStatus(context, false)
              return@launch
          }

          val existUpdateFiles = getExistUpgradeDownloadFile()

          completeHandler(true, existUpdateFiles);
      }

    }


    /**
     * Decides synchronously on the caller's thread. Example: a second check on the same day with
     * an empty upgrade directory gives false, but any leftover file gives true so a partial
     * download can resume.
     */
    private fun checkNeedAutoUpgrade(context: Context, completeHandler: (Boolean, List<String>) -> Unit) {
        val existUpdateFiles = getExistUpgradeDownloadFile()
        // 当天首次检查或存在已下载文件时进行更新
        val checkNeedUpgrade = checkIfFirstUpdatePerDay(TIME_REC_TAG)
        completeHandler(checkNeedUpgrade || !existUpdateFiles.isEmpty(), existUpdateFiles)
    }

    /**
     * Returns full paths sorted by last-modified time, oldest first. Example: a (modified 200) and
     * b (modified 100) give [".../b", ".../a"]. A missing directory is created and an empty list
     * is returned.
     */
    internal fun getExistUpgradeDownloadFile(): List<String> {
        val targetFile = File(DEFAULT_PATH)
        val targetFileList = ArrayList<String>()

        if (!targetFile.exists() || !targetFile.isDirectory) {
            targetFile.mkdirs()
            return targetFileList
        }

        val existUpdateFiles = targetFile.list()

        if (existUpdateFiles == null || existUpdateFiles.isEmpty()) {
            return targetFileList
        }

        // 将列表排序
        existUpdateFiles.sortWith(kotlin.Comparator { o1, o2 ->

            val order1 = File("$DEFAULT_PATH/$o1")
            val order2 = File("$DEFAULT_PATH/$o2")

            return@Comparator kotlin.comparisons.compareValues(order1.lastModified(), order2.lastModified())
        })

        // 将列表中的元素填写入返回列表
        existUpdateFiles.forEach {
            Log.d("slientUpgrade", it)
            targetFileList.add("$DEFAULT_PATH/$it")
        }

        return targetFileList
    }

    fun autoUpgrade() {
        autoUpgrade(ApplicationContext.context)
    }

    /**
     * Announces a running status first. Every branch that stops later sends a false status, so
     * receivers always see the run end.
     */
    fun autoUpgrade(context: Context) {
        broadcastUpgradeStatus(context, true)
        checkNeedAutoUpgrade(context) { isNeedUpgrade, existFiles ->
            if (!isNeedUpgrade) {
                // 如果不需要更新,则停止更新
                broadcastUpgradeStatus(context, false)
                return@checkNeedAutoUpgrade
            }

            beginUpgrade(context, existFiles)
        }
    }

    /**
     * Passes force = true, so after the user agrees on a non-wifi network the download is not
     * blocked by the wifi check in beginUpgrade.
     */
    fun manualUpgrade(context: Activity) {
        broadcastUpgradeStatus(context, true)
        checkNeedManualUpgrade(context) { isNeedUpgrade, existFiles ->
            if (!isNeedUpgrade) {
                // 如果不需要更新,则停止更新
                broadcastUpgradeStatus(context, false)
                return@checkNeedManualUpgrade
            }

            beginUpgrade(context, existFiles, true)
        }
    }

    /**
     * Runs in its own coroutine. It queries the version again and then either deletes stale files,
     * resumes an existing file, or downloads. The current version code is read before the request
     * so both values can be compared afterwards.
     */
    private fun beginUpgrade(context: Context, existFiles: List<String>, force: Boolean = false) {
        GlobalScope.launch {
            broadcastUpgradeStatus(context, true)

            val currentVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                context.packageManager.getPackageInfo(ApplicationContext.context.packageName, 0).longVersionCode
            } else {
                context.packageManager.getPackageInfo(ApplicationContext.context.packageName, 0).versionCode.toLong()
            }

            var isCheckFailed: Boolean = false

            // 请求网络版本归档
            val versionMap = try {
                isCheckFailed = false
                checkVersionNewAbout()
            } catch (e: Exception) {
                isCheckFailed = true
                mapOf<String, String>()
            }

            // An empty map has two causes. A request that threw keeps the downloaded files for a
            // later retry. A server answer with null data means there is no update, so the files
            // are deleted.
            if (versionMap.isEmpty()) {
                // 未获取到更新列表则停止更新

                broadcastUpgradeStatus(context, false, "暂无更新")

                if (!isCheckFailed) {
                    deleteExistFiles(existFiles)
                }

                return@launch
            }

            // Recorded only after a usable answer, so a failed request leaves the day's first
            // automatic check still pending.
            recLastCheckUpdateTime(TIME_REC_TAG)

            if (currentVersionCode < (versionMap["version"] ?: error("-1")).toInt()) {
                // 如果版本大于当前则更新,否则不更新

                val versionUrl = versionMap["url"]

                // A response without "url" ends silently, without a final status broadcast.
                if (versionUrl != null) {

                    // 如果非强制更新且wifi不可用,直接退出更新过程
                    if (!Reachable.isWifiAvailable() && !force) {

                        // 如果无不完整下载文件,直接退出更新
                        existFiles.forEach continu@ {
                            // 获取文件
                            val contentLength = SPUtils.getLong(context, DOWNLOAD_APK_LENGTH, it.split("/").last(), -1)

                            if (contentLength > 0) {
                                // 校验文件可用性,且后续不再执行wifi校验
                                checkApkAvaiable(context, it, contentLength)
                                broadcastUpgradeStatus(context, false)
                                return@launch
                            }
                        }
                        broadcastUpgradeStatus(context, false)
                        return@launch
                    }

                    downloadAPK(context, versionUrl)

                }
            } else {

                // 如果未发现新版本,则停止更新
                broadcastUpgradeStatus(context, false, "暂无更新")

                // 删除已下载文件
                deleteExistFiles(existFiles)

            }
        }
    }

    /**
     * Locked on the manager so it cannot interleave with downloadAPK or a status broadcast.
     * Clearing both timestamps makes the next checks count as the first of the day.
     */
    fun cleanCache() {
        synchronized(this) {
            deleteExistFiles(getExistUpgradeDownloadFile())

            // 清理检测更新时间
            clearLastCheckUpdateTime(TIME_REC_TAG)
            clearLastCheckUpdateTime(FORCE_TIME_REC_TAG)
        }
    }

    /**
     * Recorded lengths are cleared even when the list is empty. An exception while deleting stops
     * the loop, so files later in the list stay on disk.
     */
    internal fun deleteExistFiles(existFiles: List<String>) {
        // 清理下载缓存
        SPUtils.clear(ApplicationContext.context, DOWNLOAD_APK_LENGTH)

        // 无已下载文件,则退出
        if (existFiles.isEmpty()) {
            return
        }

        // 如果存在,则需要删除已下载文件
        try {
            existFiles.forEach {
                val downFiles = File(it);
                if (downFiles.exists()) {
                    downFiles.delete()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Suspends the caller until the user decides; the dialog is built and shown on the main
     * dispatcher. The positive button resumes with true. Tapping outside or cancelling the dialog
     * resumes with false.
     */
    suspend fun showUpgradeAlert(context: Activity, tip: String): Boolean {
        return suspendCoroutine<Boolean> {
            GlobalScope.launch(Dispatchers.Main) {
                MaterialDialog.Builder(context)
                        .title("检查到新版本")
                        .content(tip)
                        .canceledOnTouchOutside(true)
                        .positiveText("直接下载")
                        .onPositive { dialog, which -> it.resume(true) }
                        .negativeText("稍后更新") // the dialog cancels on this tap: its cancel listener answers
                        .cancelListener { dialog -> it.resume(false) }
                        .show();
            }
        }
    }

    /**
     * Data equal to JSONObject.NULL yields an empty map, which callers read as "no update".
     * Otherwise getString throws JSONException for any of the five missing keys, and the server's
     * "versioncode" is stored under "version".
     */
    internal fun checkVersionNewAbout(): Map<String, String?> {
        val result = httpOperation.upgradeRequestAbout()
        if (result.data == JSONObject.NULL) {
            return mapOf<String, String?>()
        }
        val dataJson = result.dataAsJSON()

        return mapOf(
            Pair<String, String>("forceupdate",dataJson.getString("forceupdate")),
            Pair<String, String>("version", dataJson.getString("versioncode") ?: ""),
            Pair<String, String>("versionname", dataJson.getString("versionname")),
            Pair<String, String>("url", dataJson.getString("url")),
            Pair<String, String>("description", dataJson.getString("description"))
        )
    }

    /**
     * Issues a full GET synchronously on the calling thread, reads only the declared body length,
     * then closes the response without reading the body. A failed request gives 0, and OkHttp
     * reports -1 when the length is unknown; with either value checkApkAvaiable fails.
     */
    fun getTargetFileLength(url: String): Long {
        val request = Request.Builder()
                .url(url)
                .build()
        var response: Response? = null
        var contentLength: Long = 0
        try {
            response = BizHttpClient.client.newCall(request).execute()
            contentLength = response.body?.contentLength() ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            response?.close()
        }

        return contentLength
    }

    private fun checkInstallPermission(context: Activity) {
        // canRequestPackageInstalls exists only from API 26; older versions need no per-app
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val b = context.packageManager.canRequestPackageInstalls()
            if (!b) {

                val packageURI = Uri.parse("package:${ApplicationContext.context.packageName}")
                //注意这个是8.0新API
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)

                context.startActivityForResult(intent, REQUEST_UNKONWN_INSTALL_CODE)
            }
        }
    }


    //检查文件有效性
    internal fun checkApkAvaiable(activity: Context, targetPath: String, contentLength: Long): Boolean {
        // Returns its answer at once, while the install prompt is posted to the main thread.
        // Example: expected 5,000,000 bytes and a file of 5,000,000 bytes is available; 4,999,000
        // bytes, or an expected length of 0 or -1, is not.
        val targetFile = File(targetPath)
        val targetFileLength = if (targetFile.exists()) targetFile.length() else 0
        val isAvailable = targetFileLength > 0 && targetFileLength == contentLength

        if (isAvailable) {
            GlobalScope.launch(Dispatchers.Main) {
                Log.d("update_Progress", "ready to update")
                isDownloading = false

                broadcastUpgradeStatus(ApplicationContext.context, false)

                var context: Activity? = null


                // The context given to the download is preferred if it is a live Activity;
                // otherwise the stored tipsActivity is used, and with neither the prompt is
                // skipped even though true is returned.
                if (activity is Activity && !activity.isFinishing && !activity.isDestroyed) {

                    context = activity
                }

                // 否则使用保存的tipsActivity进行提示
                if (context == null) {
                    context = tipsActivity?.get()
                    if (context == null || context.isFinishing || context.isDestroyed) {
                        return@launch
                    }
                }

                showAsk(context, "更新包已下载完毕,是否现在安装?") {

                    // 0 is the positive button in showAsk. The install uses the original context,
                    // not the activity chosen for the dialog.
                    if (it == 0) {
                        AppUpgradeUtils.installApp(activity, targetFile)
                    }
                }

            }
        }

        return isAvailable
    }

    // activity用本次下载传入启动下载的对象
    internal fun downloadAPK(activity: Context, url: String) {
        // The lock covers only the length lookup, the completeness check and the enqueue. The
        // response callback runs later on OkHttp's thread, outside this lock.
        synchronized(this) {

            val urlEntities = url.split("/")
            val urlMd5 = urlEntities.last()

            val targetPath = "$DEFAULT_PATH/$urlMd5"

            // 获取目标文件长度
            val contentLength = this.getTargetFileLength(url)

            // The expected length is saved before any bytes arrive, so a later run without wifi
            // can still tell whether the file is complete.
            SPUtils.putLong(ApplicationContext.context, DOWNLOAD_APK_LENGTH, url.split("/").last(), contentLength)


            // A file already complete on disk is not downloaded again; the user is prompted to
            // install it.
            if (checkApkAvaiable(activity, targetPath, contentLength)) return

            // 文件信息
            val targetFile = File(targetPath)
            val startLength = if (targetFile.exists()) targetFile.length() else 0L

            // An existing partial file continues from its current size. Example: 2,000,000 bytes
            // on disk ask the server for bytes starting at offset 2,000,000.
            val request =
                if (startLength == 0L) {
                    Request.Builder()
                            .url(url)
                            .build()
                } else {
                    Request.Builder()
                            .addHeader("RANGE", "bytes=${startLength}-${contentLength}")
                            .url(url)
                            .build()
                }
            this.call = BizHttpClient.client.newCall(request).apply {
                enqueue(object : Callback {
                    override fun onResponse(call: Call, response: Response) {
                        // The URL stays stored while the transfer runs and is removed only after
                        // the copy loop ends without an exception.
                        SPUtils.putString(ApplicationContext.context, "SlientUpgrade", "temp_upgrade_url", url)
                        var inputStream: InputStream? = null
                        var fileOutputStream: FileOutputStream? = null
                        var randomAccessFile: RandomAccessFile? = null
                        try {
                            inputStream = response.body!!.byteStream()
                            // This is the length of this response body, so for a resumed transfer
                            // the logged progress is a fraction of the remaining bytes, not of the
                            // whole file.
                            var length: Long = response.body!!.contentLength()
                            val targetFile = File(targetPath)

                            // Fresh start: FileOutputStream truncates the file and writes from
                            // offset zero.
                            if (!targetFile.exists() || startLength <= 0) {
                                //目标文件不存在或尚无已下载内容
                                fileOutputStream = FileOutputStream(targetFile)
                                //流复制
                                val buf = ByteArray(1024 * 4)
                                var hasWrite = 0
                                var readLength: Int
                                do {
                                    readLength = inputStream!!.read(buf)
                                    if (readLength != -1) {
                                        fileOutputStream.write(buf, 0, readLength)
                                        hasWrite += readLength
                                        //设置下载进度
                                        GlobalScope.launch(Dispatchers.Main) {
                                            Log.d("update_Progress", "" + (hasWrite * 1.0 / length).toFloat())
                                        }
                                    }
                                } while (readLength != -1)
                                fileOutputStream.flush()
                                fileOutputStream.close()
                                inputStream!!.close()

                            } else {
                                // Resume: "rwd" mode writes each update of the file content
                                // synchronously to storage, and seek places the new bytes right
                                // after the existing ones.
                                randomAccessFile = RandomAccessFile(targetFile, "rwd")
                                randomAccessFile.seek(startLength)
                                var buf = ByteArray(1024)
                                var hasWrite = 0
                                var readLength: Int
                                do {
                                    //断点续传
                                    readLength = inputStream!!.read(buf)
                                    if (readLength != -1) {
                                        randomAccessFile.write(buf, 0, readLength)
                                        hasWrite += readLength
                                        //设置下载进度
                                        GlobalScope.launch(Dispatchers.Main) {
                                            Log.d("update_Progress", "" + (hasWrite * 1.0 / length).toFloat())
                                        }
                                    }
                                } while (readLength != -1)
                                inputStream!!.close();

                            }

                            SPUtils.remove(ApplicationContext.context, "SlientUpgrade", "temp_upgrade_url")
                            // 下载结束验证apk文件
                            checkApkAvaiable(activity, targetPath, contentLength)

                        } catch (e: Exception) {
                            println(e)
                            broadcastUpgradeStatus(activity, false, "更新失败")
                        } finally {
                            // Runs on success and failure alike, so a failed transfer broadcasts
                            // "更新失败" and then a second, tipless false status.
                            broadcastUpgradeStatus(activity, false)

                            if (fileOutputStream != null) {
                                fileOutputStream!!.close()
                            }

                            if (randomAccessFile != null) {
                                randomAccessFile!!.close()
                            }
                            if (inputStream != null) {
                                inputStream!!.close()
                            }
                        }
                    }


                    // Covers network errors before a response arrives.
                    override fun onFailure(call: Call, e: IOException) {
                        isDownloading = false

                        println(e)
                        broadcastUpgradeStatus(activity, false, "更新失败")
                    }
                })
            }
        }
    }


    fun cancel() {
        // Locked so it does not race with downloadAPK replacing the stored call.
        synchronized(this) {
            call?.cancel()
            call = null
        }
    }

    fun continueDownload(context: Context) {
        if (isDownloading) {
            return
        }

        val url = SPUtils.getString(context, "SlientUpgrade", "temp_upgrade_url", "")!!

        if (url.isEmpty()) return

    }

    /**
     * Locked so the flag assignment and the broadcast for one status are not interleaved with
     * another call's.
     */
    internal fun broadcastUpgradeStatus(context: Context, status: Boolean, tip: String = "") {
        synchronized(this) {
            isDownloading = status
            val intent = Intent(BROADCAST_TAG)
            intent.putExtra("status", status)
            intent.putExtra("tip", tip)
            context.sendBroadcast(intent)
        }
    }

    /**
     * Reports 0 for the positive button and 1 for the negative one. The dialog is built first but
     * shown only while the activity is not finishing or destroyed, and tapping outside does not
     * dismiss it.
     */
    internal fun showAsk(context: Activity, content: String, clickedHandler: ((Int)->Unit)? = null) {
        val dialog = MaterialDialog.Builder(context)
                .canceledOnTouchOutside(false)
                .title("请求")
                .content(content)
                .positiveText("确定")
                .onPositive { dialog, which ->
                    clickedHandler?.let {
                        it(0)
                    }
                }
                .negativeText("取消")
                .onNegative { dialog, which ->
                    clickedHandler?.let {
                        it(1)
                    }
                }.build()
        if (!context.isFinishing && !context.isDestroyed) {
            dialog.show()
        }

    }

    /**
     * Prompt without a handler, so neither button runs any action.
     */
    private fun showAsk(activity: Activity, s: String) {
        showAsk(activity, s, null)
    }

}
