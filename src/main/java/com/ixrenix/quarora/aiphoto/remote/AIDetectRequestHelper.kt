/*
 * Wraps a callback-based AI detection SDK and a storage upload service as suspend functions, and
 * runs them over lists of images. The batch methods start one async job per image in the given
 * scope, wait for all of them, report a running completion count to a ProgressListener and return
 * the inputs that failed. The serial SKU variant instead waits on each image in turn and lets the
 * listener ask for retries. The test methods show the order of use: upload local files to get HTTP
 * URLs, run fake-photo or SKU detection on those URLs, request a merge and poll its result by
 * merge id. Two Context extensions tie coroutine launches and destroyed checks to a
 * ComponentActivity lifecycle.
 */
package com.ixrenix.quarora.aiphoto.remote

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.quarora.bean.AIImageMergeResult
import com.ixrenix.quarora.utils.AITimeCheckUtils
import java.util.Collections
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import net.dalrezo.aidetect.XwAiSdk
import net.dalrezo.aidetect.bean.AIException
import net.dalrezo.aidetect.interfaces.HttpRequestCallback
import net.dalrezo.aidetect.utils.LogUtils
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Holds no state between calls: each batch call makes its own counter and failure list, so
 * concurrent batches do not share progress.
 */
object AIDetectRequestHelper {

    /**
     * Tag for every log line in this object; lifecycleScopeLaunch below logs with the same
     * literal.
     */
    const val TAG = "jbjb"

    /**
     * 测试上传照片
     */
    suspend fun testUploadImages() {
        val images = mutableListOf<String>()
        images.add("/storage/emulated/0/Pictures/Screenshots/1.jpg")
        images.add("/storage/emulated/0/Pictures/Screenshots/2.jpg")
        images.add("/storage/emulated/0/Pictures/Screenshots/3.jpg")
        images.add("/storage/emulated/0/Pictures/Screenshots/4.jpg")
        images.add("/storage/emulated/0/Pictures/Screenshots/5.jpg")
        images.add("/storage/emulated/0/Pictures/Screenshots/6.jpg")
        images.add("/storage/emulated/0/Pictures/Screenshots/7.jpg")
        images.add("/storage/emulated/0/Pictures/Screenshots/8.jpg")
        images.add("/storage/emulated/0/Pictures/Screenshots/x.jpg")

        Log.e(TAG, "开始上传照片")
        val startTime = System.currentTimeMillis()
        // The async is awaited at once, so this method suspends until every upload finishes; the
        // work itself runs in GlobalScope, not in the caller's scope.
        val result = GlobalScope.async {
            upLoadAIDetectImages(images)
        }.await()
        val endTime = System.currentTimeMillis()
        // The result holds only the paths whose upload failed, so an empty list means all nine
        // uploads succeeded.
        Log.e(TAG, "上传失败照片:$result")
        Log.e(TAG, "结束上传照片")
        Log.e(TAG, "上传照片耗时:${endTime - startTime}ms")

        if (result.isEmpty()) {

        } else {

        }
    }

    /**
     * 测试翻拍识别
     */
    suspend fun testFakeDetectImages() {
        val httpUrls = mutableListOf<String>()
        httpUrls.add("http://storage-test.example/1.j/img/20210709/1000052/1.jpg")
        httpUrls.add("http://storage-test.example/2.j/img/20210709/1000052/2.jpg")
        httpUrls.add("http://storage-test.example/3.j/img/20210709/1000052/3.jpg")
        httpUrls.add("http://storage-test.example/4.j/img/20210709/1000052/4.jpg")
        httpUrls.add("http://storage-test.example/5.j/img/20210709/1000052/5.jpg")
        httpUrls.add("http://storage-test.example/6.j/img/20210709/1000052/6.jpg")
        httpUrls.add("http://storage-test.example/7.j/img/20210709/1000052/7.jpg")
        httpUrls.add("http://storage-test.example/8.j/img/20210709/1000052/8.jpg")

        Log.e(TAG, "开始识别翻拍照片")
        val startTime = System.currentTimeMillis()
        val result = GlobalScope.async {
            fakeDetectImages(httpUrls)
        }.await()
        val endTime = System.currentTimeMillis()
        Log.e(TAG, "结束识别翻拍照片")
        Log.e(TAG, "识别翻拍照片耗时:${endTime - startTime}ms")
    }

    /**
     * 测试SKU照片
     */
    suspend fun testSkuDetectImages() {
        val httpUrls = mutableListOf<String>()
        httpUrls.add("http://storage-test.example/1.j/img/20210709/1000052/1.jpg")
        httpUrls.add("http://storage-test.example/2.j/img/20210709/1000052/2.jpg")
        httpUrls.add("http://storage-test.example/3.j/img/20210709/1000052/3.jpg")
        httpUrls.add("http://storage-test.example/4.j/img/20210709/1000052/4.jpg")
        httpUrls.add("http://storage-test.example/5.j/img/20210709/1000052/5.jpg")
        httpUrls.add("http://storage-test.example/6.j/img/20210709/1000052/6.jpg")
        httpUrls.add("http://storage-test.example/7.j/img/20210709/1000052/7.jpg")
        httpUrls.add("http://storage-test.example/8.j/img/20210709/1000052/8.jpg")

        Log.e(TAG, "开始识别SKU照片")
        val startTime = System.currentTimeMillis()
        val result = GlobalScope.async {
            skuDetectImages("0", "shelf", httpUrls)
        }.await()
        val endTime = System.currentTimeMillis()
        Log.e(TAG, "sku识别失败照片:$result")
        Log.e(TAG, "结束识别SKU照片")
        Log.e(TAG, "识别SKU照片耗时:${endTime - startTime}ms")

        if (result.isEmpty()) {

        } else {

        }
    }

    /**
     * 测试拼接图片
     */
    suspend fun testMergeImages() {
        val httpUrls = mutableListOf<String>()
        httpUrls.add("http://storage-test.example/1.j/img/20210709/1000052/1.jpg")
        httpUrls.add("http://storage-test.example/2.j/img/20210709/1000052/2.jpg")
        httpUrls.add("http://storage-test.example/3.j/img/20210709/1000052/3.jpg")
        httpUrls.add("http://storage-test.example/4.j/img/20210709/1000052/4.jpg")
        httpUrls.add("http://storage-test.example/5.j/img/20210709/1000052/5.jpg")
        httpUrls.add("http://storage-test.example/6.j/img/20210709/1000052/6.jpg")
        httpUrls.add("http://storage-test.example/7.j/img/20210709/1000052/7.jpg")
        httpUrls.add("http://storage-test.example/8.j/img/20210709/1000052/8.jpg")

        Log.e(TAG, "开始拼接照片 [${Thread.currentThread().name}]")
        val startTime = System.currentTimeMillis()
        // The merge request and polling run on the IO dispatcher, and the thread name is logged so
        // the switch can be seen.
        withContext(Dispatchers.IO) {
            val mergeId = mergeImages("0", httpUrls)

            if (mergeId == null) {
                Log.e(TAG, "获取拼接图片mergeId失败 [${Thread.currentThread().name}]")
            } else {
                // Polls every 3 s for at most 30 s, about ten requests. The loop exits only on a
                // null result or status 10030. Statuses 10040 and 10050 only log and keep polling,
                // as does any other status, until withTimeoutOrNull cancels the block and returns
                // null.
                withTimeoutOrNull(30 * 1000) {
                    Log.e(TAG, "请求获取拼接图片 [${Thread.currentThread().name}]")
                    var result = getImageMergeResult(mergeId)
                    while (true) {
                        when {
                            result == null -> {
                                Log.e(
                                    TAG,
                                    "获取拼接图片失败,请重试(不重试则离线提交)？111 [${Thread.currentThread().name}]"
                                )
                                break
                            }
                            result.status == 10030 -> {
                                Log.e(
                                    TAG,
                                    "成功获取url${result.resultUrl} [${Thread.currentThread().name}]"
                                )
                                break
                            }
                            result.status == 10040 || result.status == 10050 -> Log.e(
                                TAG,
                                "获取拼接图片失败,请重试(不重试则离线提交)？222 [${Thread.currentThread().name}]"
                            )
                        }
                        // Reached for every status that did not break, so the next request is
                        // never sent sooner than 3 s after the previous one.
                        delay(3 * 1000)
                        Log.e(TAG, "请求获取拼接图片 [${Thread.currentThread().name}]")
                        result = getImageMergeResult(mergeId)
                    }
                }
            }
        }
        val endTime = System.currentTimeMillis()
        Log.e(TAG, "结束拼接照片 [${Thread.currentThread().name}]")
        Log.e(TAG, "拼接照片耗时:${endTime - startTime}ms [${Thread.currentThread().name}]")
    }

    /**
     * 上传照片
     */
    suspend fun upLoadAIDetectImages(
        imageUrls: List<String>,
        listener: ProgressListener = EmptyProgressListener(),
        coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO),
    ): List<String> {
        // Shared by all upload jobs, which may run on different IO threads, so the count is
        // incremented atomically.
        val counter = AtomicInteger()
        // Jobs add to this list concurrently, so it is synchronized; its order follows completion,
        // not the input order.
        val failedImages = Collections.synchronizedList(arrayListOf<String>())

        // All uploads start together; awaitAll suspends until each job has finished before the
        // failures are returned.
        imageUrls.map {
            coroutineScope.async {
                val httpUrl = uploadAIDetectImage(it, coroutineScope)
                val count = counter.incrementAndGet()
                // Each job reports the count it produced, so every value is reported once.
                listener.onProgressUpdate(count)

                Log.e(
                    TAG,
                    "上传本地照片:$it 上传进度:${counter.get()}/${imageUrls.size} [${Thread.currentThread().name}]"
                )

                // uploadAIDetectImage returns an empty string for any failure, so that value marks
                // the local path as failed.
                if (httpUrl == "")
                    failedImages.add(it)
            }
        }.awaitAll()

        return failedImages
    }

    /**
     * 上传照片
     */
    private suspend fun uploadAIDetectImage(
        imagePath: String,
        coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO),
    ): String = withContext(coroutineScope.coroutineContext) {
        // The time is read once and passed to both uploadFile and getFileFullUrl, so the two calls
        // get the same value.
        val time = TrueTimeService.getTrueTime()
        // Takes the text after the last slash, e.g.
        // "/storage/emulated/0/Pictures/Screenshots/1.jpg" gives "1.jpg"; a path with no slash
        // gives the whole path, since lastIndexOf returns -1.
        val fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1)

        var httpUrl = ""
        try {
            OSSStorageService.uploadFile("", time, imagePath)
            httpUrl = OSSStorageService.getFileFullUrl("", time, fileName)
            if (httpUrl.contains("?")) {
                httpUrl = httpUrl.substring(0, httpUrl.indexOf("?"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return@withContext httpUrl
    }

    /**
     * 识别翻拍照片
     */
    suspend fun fakeDetectImages(
        httpUrls: List<String>,
        listener: ProgressListener = EmptyProgressListener(),
        coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO),
    ): List<String> {
        // Same pattern as the upload batch: the atomic count feeds the listener with 1..n in
        // completion order.
        val counter = AtomicInteger()
        val failedImages = Collections.synchronizedList(arrayListOf<String>())

        httpUrls.map {
            coroutineScope.async {
                val result = fakeDetectImage(it)
                listener.onProgressUpdate(counter.incrementAndGet())

                Log.e(
                    TAG,
                    "翻拍识别照片:$it 翻拍识别进度:${counter.get()}/${httpUrls.size} 识别结果:$result [${Thread.currentThread().name}]"
                )

                // Only null counts as a failure; a false answer from the SDK is a successful
                // detection.
                if (result == null)
                    failedImages.add(it)
            }
        }.awaitAll()

        return failedImages
    }

    /**
     * Resumes with the SDK's Boolean on a response and with null on any failure, so callers can
     * tell a detection error from a negative answer.
     */
    private suspend fun fakeDetectImage(httpUrl: String): Boolean? =
        suspendCancellableCoroutine { continuation ->
            XwAiSdk.getInstance().fakePhoto(httpUrl, object : HttpRequestCallback<Boolean> {
                override fun onFailure(e: AIException) {
                    LogUtils.e(e.errorMessage)

                    if (e.errorCode == 10000) {
                        if (!AITimeCheckUtils.isShowToast()) {
                        }
                    }

                    LogUtils.e(e.toString())
                    // Every failure resumes with null, including errorCode 10000, after both log
                    // calls.
                    continuation.resume(null)
                }

                override fun onResponse(isFake: Boolean) {
                    continuation.resume(isFake)
                }
            })
        }

    /**
     * 识别SKU照片
     */
    suspend fun skuDetectImages(
        priceDetect: String,
        type: String,
        httpUrls: List<String>,
        listener: ProgressListener = EmptyProgressListener(),
        coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO),
    ): List<String> {
        // Counter and failure list work as in fakeDetectImages; a URL is listed only when
        // skuDetectImage returns null.
        val counter = AtomicInteger()
        val failedImages = Collections.synchronizedList(arrayListOf<String>())

        httpUrls.map {
            coroutineScope.async {
                val result = skuDetectImage(priceDetect, type, it)
                listener.onProgressUpdate(counter.incrementAndGet())

                Log.e(
                    TAG,
                    "sku识别照片:$it sku识别进度:${counter.get()}/${httpUrls.size} 识别结果:$result [${Thread.currentThread().name}]"
                )

                if (result == null)
                    failedImages.add(it)
            }
        }.awaitAll()

        return failedImages
    }

    /**
     * 识别SKU照片（逐张识别，失败时由 listener 决定是否重试）
     */
    suspend fun skuDetectImagesSerial(
        priceDetect: String,
        type: String,
        httpUrls: List<String>,
        listener: ProgressListener = EmptyProgressListener(),
        coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO),
    ) {
        // Each async is awaited before the next URL starts, so the images are handled one at a
        // time in list order.
        httpUrls.forEachIndexed { index, it ->
            coroutineScope.async {
                var result = skuDetectImage(priceDetect, type, it)

                var isReTry: Boolean
                // Runs once per image and again each time the listener asks for a retry after a
                // failure.
                do {
                    isReTry = false

                    // Reports the 0-based index, unlike the parallel batches, which report a
                    // 1-based completion count; a retried image reports the same index again.
                    listener.onProgressUpdate(index)
                    Log.e(
                        TAG,
                        "sku识别照片:$it sku识别进度:${index}/${httpUrls.size} 识别结果:$result [${Thread.currentThread().name}]"
                    )

                    if (result == null) {
                        // Only a failure can trigger a retry; the listener's return value on
                        // success is ignored, so a listener that keeps returning true repeats the
                        // request without limit.
                        isReTry = listener.onResponse(index, false)
                    } else {
                        listener.onResponse(index, true)
                    }
                    if (isReTry)
                        // A retry sends a new SDK request, with a new random UUID, before the loop
                        // reports again.
                        result = skuDetectImage(priceDetect, type, it)
                } while (isReTry)
            }.await()
        }
    }

    /**
     * Resumes with true for any response, without reading the returned string, and with null on
     * failure.
     */
    private suspend fun skuDetectImage(
        priceDetect: String,
        type: String,
        httpUrl: String
    ): Boolean? = suspendCancellableCoroutine { continuation ->
        XwAiSdk.getInstance().skuDetect(
            priceDetect,
            type,
            httpUrl,
            UUID.randomUUID()
                .toString(),
            object : HttpRequestCallback<String> {
                override fun onFailure(e: AIException) {
                    LogUtils.e(e.errorMessage)

                    continuation.resume(null)
                }

                override fun onResponse(result: String) {
                    continuation.resume(true)
                }
            })
    }

    /**
     * Resumes with the merge id from the SDK, or null on failure; the id is the input to
     * getImageMergeResult.
     */
    suspend fun mergeImages(
        priceDetect: String,
        httpUrls: List<String>,
    ): String? = suspendCancellableCoroutine { continuation ->
        XwAiSdk.getInstance().mergeImage(priceDetect, httpUrls, object : HttpRequestCallback<String> {
            override fun onFailure(e: AIException) {
                LogUtils.e(e.errorMessage)

                continuation.resume(null)
            }

            override fun onResponse(mergeId: String) {
                continuation.resume(mergeId)
            }
        })
    }

    /**
     * Parses the response body with Gson into an AIImageMergeResult, whose status and resultUrl
     * drive the polling loop in testMergeImages; any SDK failure gives null.
     */
    suspend fun getImageMergeResult(mergeId: String): AIImageMergeResult? =
        suspendCancellableCoroutine { continuation ->
            XwAiSdk.getInstance().getImageMergeResult(mergeId, object : HttpRequestCallback<String> {
                override fun onFailure(e: AIException) {
                    LogUtils.e(e.errorMessage)

                    continuation.resume(null)
                }

                override fun onResponse(data: String) {
                    val imageMergeResult = Gson().fromJson(data, AIImageMergeResult::class.java)
                    continuation.resume(imageMergeResult)
                }
            })
        }

    /**
     * Adds fields to a JSON object string and returns the new text. rule, mergeId, priceResult and
     * identityId are parsed as JSON values, not added as plain strings. If result or any of them
     * cannot be parsed, the exception is printed and the unchanged input string is returned.
     */
    fun modifyAIDetectResult(
        result: String,
        rule: String?,
        isPriceDetect: Boolean,
        identityId: String?,
        mergeId: String?,
        priceResult: String?,
        waterMarkDes: String?,
        isFake: Boolean,
    ): String {
        try {
            val jsonObject = JsonParser.parseString(result).asJsonObject

            // Skipped when rule is null or empty; otherwise it replaces any existing displayRules
            // member.
            if (!TextUtils.isEmpty(rule))
                jsonObject.add("displayRules", JsonParser.parseString(rule))

            // priceId and priceTag are written only for price detection, whatever the values of
            // mergeId and priceResult.
            if (isPriceDetect) {
                jsonObject.add("priceId", JsonParser.parseString(mergeId))
                jsonObject.add("priceTag", JsonParser.parseString(priceResult))
            }

            if (!TextUtils.isEmpty(identityId))
                jsonObject.add("identityId", JsonParser.parseString(identityId))
            // An existing waterTmep value is kept; the description is added only when the key is
            // absent and the text is not empty.
            if (!jsonObject.has("waterTmep") && !TextUtils.isEmpty(waterMarkDes))
                jsonObject.addProperty("waterTmep", waterMarkDes)

            // Always written, so it overwrites any isFake already in the result.
            jsonObject.addProperty("isFake", isFake)
            return jsonObject.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }
}

/**
 * Runs block in the given context, bound to the activity's lifecycleScope when this Context is a
 * ComponentActivity.
 */
fun Context.lifecycleScopeLaunch(context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job {
    val activity = this as? ComponentActivity
    val lifecycle = activity?.lifecycle
    val lifecycleScope = activity?.lifecycleScope
    // Any other Context, or none, gets a plain scope built from the given context, with no
    // lifecycle binding and no exception catching.
    if (lifecycleScope == null) {
        return CoroutineScope(context).launch { block() }
    }
    // launchWhenStarted runs the block only while the activity is at least STARTED, suspending it
    // otherwise, and cancels it when the lifecycle is destroyed.
    return lifecycleScope.launchWhenStarted {
        try {
            withContext(context) {
                block()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // When the launch ends with the page destroyed, the Job inside the given context, if
            // it has one, is cancelled too, which stops other work that shares that context.
            if (lifecycle?.currentState == Lifecycle.State.DESTROYED) {
                context.cancel()
                Log.e("jbjb", "页面关闭 [${Thread.currentThread().name}]")
            }
        }
    }
}

/**
 * Returns true when the lifecycle is DESTROYED.
 */
fun Context.isDestroy(): Boolean {
    val activity = this as? ComponentActivity
    val lifecycle = activity?.lifecycle
    // A Context that is not a ComponentActivity has no lifecycle here, so it is treated as
    // destroyed.
    if (lifecycle == null) {
        return true
    }
    return lifecycle.currentState == Lifecycle.State.DESTROYED
}
