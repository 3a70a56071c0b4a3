/*
 * Runs a photo check in stages: each image file is uploaded to object storage, the resulting URLs
 * and the caller's business data are submitted to a calc service, and the service is then polled
 * every three seconds until it reports the task done. The current stage is kept in the shared
 * mutable status field. isOperating reads it, the poll loop checks it for Stop on every pass, and
 * cancel sets it. Stage tips and failures reach the UI through the listener's onCurrentTip on the
 * main dispatcher, and the final result arrives through complete. The upload runs through
 * lifecycleScopeLaunch, while submit and polling run in blocking Dispatcher.thread blocks.
 */
package com.ixrenix.apaas.widget.view.rulevalidator

import android.content.Context
import android.text.TextUtils
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.ixrenix.apaas.servicese.bizhttp.BizHttpHeader
import com.ixrenix.apaas.servicese.bizhttp.BizHttpMethod
import com.ixrenix.apaas.servicese.bizhttp.BizHttpRequest
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpException
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.refreshtoken.RefreshToken
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.Dispatcher

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * One instance drives one task at a time: upLoad starts the chain, doDetect and getResult follow
 * from it, and cancel or release end it.
 */
class RuleValidatorManager {
    var listener: RuleValidatorRefreshListener? = null
    var TAG = "RuleValidatorManager"
    var smartCenterURL = ""
    var moduleVersion = ""
    var calcUrl = ""
    /**
     * Holds only the upload job, so cancel and release can cancel that job directly. The submit
     * and poll stages are not held here; polling stops only by seeing status become Stop.
     */
    private var lifecycleScopeLaunch : Job? = null
    var moduleKey = "displayofficer"

    /**
     * Both lookups read databases at construction. smartCenterURL is still unset at this point, so
     * smartCenter reads the stored login info. If either lookup yields nothing, the URL keeps the
     * gap, e.g. "/api/displayofficer//calc".
     */
    init {
        moduleVersion = getModuleVersion(moduleKey)
        calcUrl = "${smartCenter()}/api/$moduleKey/$moduleVersion/calc"
    }
    fun setRefreshListener(listener: RuleValidatorRefreshListener?) {
        this.listener = listener
    }
    /**
     * 任务状态
     */
    var status = TaskStatus.Waiting

    /**
     * Only the three active stages count as busy; Waiting, Finish and Stop all read as idle.
     */
    fun isOperating(): Boolean {
        return status == TaskStatus.UploadImage ||
                status == TaskStatus.CalcDetect ||
                status == TaskStatus.CalcResult
    }

    /**
     * The stage and its tip are posted before any I/O, so the UI shows the start before the token
     * refresh or the upload begins.
     */
    fun upLoad(context: Context,fileInfos:List<RuleValidatorFile>, bizData:MutableMap<String, Any>){
        status = TaskStatus.UploadImage
        postMain(context,TaskStatus.UploadImage, 1)
        // When a refresh is due, the upload runs inside the task group callback after
        // refreshToken, so requests use the new token.
        if (RefreshToken.isNeedRefreshToken()) {
            BizTaskGroup().request(RefreshToken::class) {
                lifecycleScopeLaunch = lifecycleScopeLaunch(context, Dispatchers.IO) {
                    it.refreshToken()
                    val imageList = upLoadImages(fileInfos)
                    // Detection is all or nothing. If 2 of 3 files upload, the task drops back to
                    // Waiting with a failure tip instead of submitting the subset.
                    if (imageList.size == fileInfos.size){
                        doDetect(context,imageList,bizData)
                    }else{
                        status = TaskStatus.Waiting
                        postMain(context,TaskStatus.UploadImage, 0)
                    }
                }
            }
        } else {
            lifecycleScopeLaunch = lifecycleScopeLaunch(context, Dispatchers.IO) {
                val imageList = upLoadImages(fileInfos)
                if (imageList.size == fileInfos.size){
                    doDetect(context,imageList,bizData)
                }else{
                    status = TaskStatus.Waiting
                    postMain(context,TaskStatus.UploadImage, 0)
                }
            }
        }
    }

    /**
     * 传入地址 传出图片
     */
    suspend fun upLoadImages(photoValueList: List<RuleValidatorFile>):List<RuleValidatorFile>{
        val imageList = mutableListOf<RuleValidatorFile>()
        // Uploads run one after another, each suspending until its result is known. The url is
        // written onto the input objects themselves, and failed files are left out, so a shorter
        // list signals failure.
        photoValueList.map {
            // A null storage is passed on as an empty name.
            var storage = it.storage ?: ""
            val filePath = it.filePath
            val backPath = uploadImage(filePath, storage)
            if(backPath != ""){
                it.url = backPath
                imageList.add(it)
            }
        }
        return imageList
    }

    /**
     * 私有化存储上传图片
     */
    private suspend fun uploadImage(imagePath: String, storage: String): String = suspendCancellableCoroutine { continuation ->
        val currentTimeStr = TrueTimeService.getTrueTime()
        // The body runs straight through and resumes the continuation exactly once: with the
        // cleaned URL on success, or with "" on any failure.
        var filePath = ""
        // Keeps the text after the last slash, so "/a/b/c.jpg" becomes "c.jpg". A path without a
        // slash gives index 0, which keeps the whole path. The same timestamp key is used for the
        // upload, the URL and the existence check.
        val fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1)
        try{
            // 上传
            OSSStorageService.uploadFile(
                storage,
                currentTimeStr,
                imagePath
            );
            filePath = OSSStorageService.getFileFullUrl(
                storage,
                currentTimeStr,
                fileName
            );
            // Drops any query part, so "c.jpg?sig=1" becomes "c.jpg".
            if (filePath.contains("?")) {
                filePath = filePath.substring(0, filePath.indexOf("?"));
            }
            // Even after an upload that did not throw, the URL is kept only if the stored object
            // can be found again.
            if(!OSSStorageService.checkFileIsExist(      //上传后校验是否成功
                    storage,
                    currentTimeStr,
                    fileName
                )) {
                filePath = ""
            }
            continuation.resume(filePath)
        }catch (e:Exception){
            e.printStackTrace()
            continuation.resume("")
        }
    }

    /**
     * Caches the first non-empty result for later calls. It returns "" when there is no login
     * info, when the config list is empty, or when the first config lacks envid or business.
     */
    fun smartCenter(): String {
        if (!TextUtils.isEmpty(smartCenterURL)){
            return smartCenterURL
        }
        val entraw = com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB.getLastLoginEntInfo().entraw
        if (entraw.isEmpty()){
            return ""
        }

        // entraw is read as a JSON object whose resp_data is re-parsed as an array. Parse errors
        // are not caught here and propagate to the caller, including the init block.
        val enterpriseList = JsonParser.parseString(JSONObject(UserInfoDB.getLastLoginEntInfo().entraw).get("resp_data").toString()).asJsonArray
        val configList = ArrayList<EvnConfig>()
        for (enterprise in enterpriseList){
            val e = Gson().fromJson(enterprise, EvnConfig::class.java)
            configList.add(e)
        }
        // Only the first enterprise config is considered.
        if (configList.size > 0){
            val config = configList[0]
            if (!TextUtils.isEmpty(config.envid) && !TextUtils.isEmpty(config.business)){
                smartCenterURL =  "${config.business}"
                return config.business!!
            }
        }
        return ""
    }
    /**
     * Reads the version of the active (status = 1) row for the module from the per-user SPU
     * database. Any exception yields "", and the database is closed in every case.
     */
    fun getModuleVersion(moduleKey:String):String{
        var result: String = ""
        // 单引号转义，避免拼接的 SQL 被破坏
        var sql = "select moduleversion from spuindex where status = 1 AND modulekey=${"'${moduleKey.replace("'", "''")}'"}"
        var db: com.ixrenix.apaas.utils.sqlite.SQLiteOpenHelper? = null
        try {
            // The user ID has its hyphens replaced, so "ab-cd" gives SPU_ab_cd.db.
            val mmsDBName = String.format("SPU_%s.db", UserInfo.getUserUniqueID().replace('-', '_'))
            db = com.ixrenix.apaas.utils.sqlite.SQLiteOpenHelper(ApplicationContext.getContext(), mmsDBName, Integer.MAX_VALUE)
            val dataBase = db.writableDb
            val map = com.ixrenix.apaas.utils.sqlite.SQLiteMaster(dataBase).select(sql)
            Log.e(TAG,"${Gson().toJson(map)}")
            if (map.isNotEmpty()) {
                // Only the first row is used. A missing column gives null, and toString turns that
                // into the text "null".
                result = map[0]["moduleversion"].toString()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            try {
                db?.close()
            } catch (e: Exception) { }
        }
        return result
    }
    /**
     * Submits the uploaded files and treats the returned resp_data as the task id for polling. Any
     * outcome without one ends the task in Waiting with a failure tip.
     */
    fun doDetect(context: Context, fileInfos:List<RuleValidatorFile>, bizData:MutableMap<String, Any>) {
        status = TaskStatus.CalcDetect
        postMain(context,TaskStatus.CalcDetect, 1)
        val manager = this
        Dispatcher.thread {
            // resp starts as "", so a thrown request leaves it blank and leads to the failure
            // branch below.
            var resp: Any? = ""
            var errCode = -1
            var errParams = ""
            var errMsg:String? = null
            try {
                // An images entry supplied by the caller wins. Otherwise each file adds its url
                // and its source without the last extension, e.g. "a.b.png" gives "a.b". The map
                // is modified in place, so reusing it keeps these images.
                if (!bizData.containsKey("images")){
                    val images = mutableListOf<Any>()  //固定参数images 为文件url和identityid
                    for (i in fileInfos){
                        val imagesInfo = mutableMapOf("url" to i.url, "identityid" to i.source.substringBeforeLast("."))
                        images.add(imagesInfo)
                    }
                    bizData["images"] = images
                }
                // 识别接口
                val url = manager.calcUrl + "/submit"
                val header = BizHttpHeader.makeHeader()
                val hResp = BizHttpRequest
                    .sendBizHttpRequest( URL = url, header = header, method =  BizHttpMethod.POST, body = bizData )
                    .waitForResponse().toOKResult()
                val entityResp = hResp.dataRespMap()
                val tempCode = entityResp["error_code"].toString()
                if (!TextUtils.isEmpty(tempCode) && tempCode != "null") {
                    errCode = Integer.parseInt(tempCode)
                }
                resp = entityResp["resp_data"]
                val tempParam = entityResp["error_params"]
                if (tempParam is String) {
                    errParams = tempParam
                }
            } catch (e:Exception){
                if (e !is BizHttpException) {
                    errMsg = e.message
                }
            }
            // The task id is resp_data's text form; getResult starts polling on a separate
            // Dispatcher.thread.
            if (resp != null && !TextUtils.isEmpty(resp.toString())){
                getResult(context,resp.toString())
            }else{
                status = TaskStatus.Waiting
                postMain(context,TaskStatus.CalcDetect, 0)
            }
        }
    }

    /**
     * Polls the result endpoint with the task id until the task finishes, an error occurs, Stop is
     * seen, or the pass limit is hit.
     */
    fun getResult(context: Context,calcTaskId: String) {
        status = TaskStatus.CalcResult
        postMain(context,TaskStatus.CalcResult, 1)
        val manager = this
        Dispatcher.thread {
            var errCode = -1
            var errParams = ""
            var errMsg:String? = null
            var count = 0
            while (true){
                // Checked before every request, so cancel ends polling within one sleep and with
                // no further tips.
                if (status == TaskStatus.Stop)return@thread
                count += 1
                // Polling is capped at POLL_MAX_COUNT passes. On the 61st pass, status returns to
                // Waiting and the tip carries POLL_LIMIT_MSG.
                if (count > POLL_MAX_COUNT){
                    status = TaskStatus.Waiting
                    postMain(context,TaskStatus.CalcResult, 0, POLL_LIMIT_MSG)
                    break
                }
                // Reset each pass. A failed request leaves an empty string here rather than null,
                // so it still reaches the parse step below.
                var resp: Any? = ""
                try {
                    // 轮询接口
                    val url = manager.calcUrl + "/getResult"
                    val header = BizHttpHeader.makeHeader()
                    val bodyData = mutableMapOf<String,Any>()
                    bodyData["taskid"] = calcTaskId
                    val hResp = BizHttpRequest
                        .sendBizHttpRequest( URL = url, header = header, method =  BizHttpMethod.POST, body = bodyData )
                        .waitForResponse().toOKResult()
                    val entityResp = hResp.dataRespMap()
                    val tempCode = entityResp["error_code"].toString()
                    if (!TextUtils.isEmpty(tempCode) && tempCode != "null") {
                        errCode = Integer.parseInt(tempCode)
                    }
                    resp = entityResp["resp_data"]
                    val tempParam = entityResp["error_params"]
                    if (tempParam is String) {
                        errParams = tempParam
                    }
                } catch (e:Exception){
                    if (e !is BizHttpException) {
                        errMsg = e.message
                    }
                }
                try{
                    // A null resp_data means no result can come, so polling stops with Stop and a
                    // failure tip.
                    if (resp != null){
                        // The untyped response is turned back into JSON and then mapped onto
                        // CalcResult.
                        val result = Gson().fromJson(Gson().toJson(resp), CalcResult::class.java)
                        val progress = result.progress
                        // While any item reports datastatus 1, a progress tip is posted on every
                        // pass.
                        val checkingItems = progress.filter { it.datastatus == 1 }
                        if (checkingItems.isNotEmpty()){
                            val processingIndices = checkingItems.joinToString("、") { it.seq.toString() }
                            postMain(context,TaskStatus.CalcResult, 1, "正在识别照片")
                        }
                        // The task is done when the handled count reaches the total and the status
                        // is 2 or 3. For example, total 5 with 4 successes and 1 failure at status
                        // 2 finishes; otherwise the loop sleeps and polls again.
                        if ((result.success + result.failure >= result.total)
                            && (result.status == 2 || result.status == 3)){
                            status =  TaskStatus.Finish
                            result.taskId = calcTaskId
                            // The taskId is set before delivery, and complete runs on the main
                            // dispatcher.
                            lifecycleScopeLaunch(context, Dispatchers.Main) {
                                listener?.complete(result,calcTaskId)
                            }
                            break
                        }
                    } else {
                        status = TaskStatus.Stop
                        postMain(context,TaskStatus.CalcResult, 0)
                        break
                    }
                }catch (e:Exception){
                    // Any mapping or field error stops polling with a failure tip.
                    status = TaskStatus.Stop
                    postMain(context,TaskStatus.CalcResult, 0)
                    break
                }
                // A blocking sleep, which is why polling runs on its own thread and not in a
                // coroutine.
                Thread.sleep(3000)
            }
        }
    }

    /**
     * The listener is read when the main-thread block runs, so tips posted after cancel or release
     * clear it are dropped.
     */
    private fun postMain(context: Context,status: TaskStatus,result: Int,msg: String? = null){
        lifecycleScopeLaunch(context,Dispatchers.Main){
            listener?.onCurrentTip(status, result, msg)
        }
    }

    // 后台协程
    fun fallbackLaunch(host: Context?, context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job {
        // Creates a fresh scope on each call, with no lifecycle tie; the returned Job is the only
        // handle that can cancel it.
        return CoroutineScope(context).launch(context, block = block)
    }

    fun lifecycleScopeLaunch(
        host: Context?,
        context: CoroutineContext,
        block: suspend CoroutineScope.() -> Unit
    ): Job {
        // Only a ComponentActivity host gets lifecycle handling; any other context, or null, falls
        // back to a plain scope.
        val isLifecycle = host is androidx.activity.ComponentActivity
        val lifecycle = if (isLifecycle) (host as androidx.activity.ComponentActivity).lifecycle else null
        val lifecycleScope = if (isLifecycle) (host as androidx.activity.ComponentActivity).lifecycleScope else null
        return if (lifecycleScope != null) {
            // launchWhenStarted waits until the activity is at least STARTED, then runs the block
            // on the given context. Exceptions are printed and swallowed, and the context is
            // cancelled if the activity is already destroyed.
            lifecycleScope.launchWhenStarted {
                try {
                    withContext(context, block)
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    if (lifecycle?.currentState == Lifecycle.State.DESTROYED) { // 页面关闭
                        context.cancel()
                        Log.e(TAG, "页面关闭 [${Thread.currentThread().name}]")
                    }
                }
            }
        } else {
            fallbackLaunch(host, context, block)
        }
    }

    /**
     * Sets Stop so the poll loop exits on its next pass, drops the listener, and cancels the
     * upload job.
     */
    fun cancel() {
        status = TaskStatus.Stop
        listener = null
        lifecycleScopeLaunch?.cancel()
    }

    /**
     * Unlike cancel, leaves status unchanged, so a running poll loop continues to its own end with
     * tips going nowhere.
     */
    fun release() {
        listener = null
        lifecycleScopeLaunch?.cancel()
    }

    /**
     * complete fires once on the main thread after Finish. onCurrentTip reports each stage start
     * with 1 and each failure with 0.
     */
    interface RuleValidatorRefreshListener {
        /**
         * @param resultList 识别之后返回的数据
         * @param calcTaskId 本次任务id
         */
        fun complete(resultList: CalcResult, calcTaskId: String)

        /**
         * 任务执行提示
         * @param status 任务状态
         * @param result 任务执行结果0：失败，1：成功
         * @param msg 任务执行提示
         */
        fun onCurrentTip(status: TaskStatus, result: Int,msg:String? = null)
    }

    companion object{
        /**
         * Paired with the 3 s sleep in getResult, this gives about 180 s of polling plus request
         * time.
         */
        const val POLL_MAX_COUNT:Int =  60 //轮询最大次数 60次*3
        const val POLL_LIMIT_MSG = "poll_limit_reached"
    }
}
