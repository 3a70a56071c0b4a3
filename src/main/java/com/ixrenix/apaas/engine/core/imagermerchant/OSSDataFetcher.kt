/*
 * Glide data fetcher that serves an image as a stream from a local file and downloads the file
 * first when it is missing. loadData runs the whole path inside a tracing span: it checks the
 * path, downloads the file if it is absent and the network is up, then opens the file and hands
 * the stream to Glide. cancel stops the download and cleanup closes the stream.
 */
package com.ixrenix.apaas.engine.core.imagermerchant

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.makeSpan
import com.ixrenix.apaas.servicese.flyeye.extension.popThreadLocal
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.flyeye.extension.pushThreadLocal
import com.ixrenix.apaas.servicese.storageservice.ImageURI
import com.ixrenix.apaas.utils.reachable.Reachable
import com.ixrenix.apaas.utils.reachable.UnreachableException
import java.io.File
import java.io.InputStream

class OSSDataFetcher(
    private val imageURI: ImageURI
) : DataFetcher<InputStream> {

    /**
     * The stream handed to Glide, kept so that cleanup can close it.
     */
    private var stream: InputStream? = null

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
        // The span is pushed onto thread-local storage, and the outer finally pops and ends it
        // whether loading succeeds or fails.
        val span = FlyEye.makeSpan("OSSDataFetcher")?.pushThreadLocal()

        span?.setAttribute(
            mutableMapOf(
                "filePath" to this.imageURI.filePath,
                "dateTime" to this.imageURI.dateTime,
                "storageType" to this.imageURI.storageType,
                "thumbnailSize" to this.imageURI.thumbnailSize.toString(),
            )
        )
        try {
            try {
                val getImagePath = imageURI.filePath
                // An empty path names no file, so it fails at once and is reported through
                // onLoadFailed.
                if (getImagePath.isEmpty()) {
                    throw Exception("文件路径为空")
                }
                val file = File(getImagePath)

                if (!file.exists()) {
                    // With no network the download is skipped and an UnreachableException is
                    // reported instead.
                    if (!Reachable.isNetworkAvailable()) {
                        throw UnreachableException()
                    }

                    val thumbnailSizeMap = imageURI.thumbnailSize?.let { size ->
                        mapOf(
                            "height" to size.height,
                            "width" to size.width
                        )
                    }

                    // The fetcher's hash code keys the download so that cancel can target the same
                    // job; the file is opened from the same path right after this call returns.
                    UniqDownload.downloadFile(
                        "${hashCode()}",
                        imageURI.storageType,
                        imageURI.dateTime,
                        getImagePath,
                        thumbnailSizeMap
                    )
                }

                // Opening throws if the file is still not there, and the catch turns that into a
                // load failure.
                callback.onDataReady(file.inputStream().also { stream = it })

            } catch (e: Exception) {
                // Every failure is wrapped with the URI, logged on the span and passed to Glide.
                val ee = ImagerMerchantException(imageURI, e)
                span?.printStackTraceAndLog(ee)
                callback.onLoadFailed(ee)
            }
        } finally {
            span?.popThreadLocal()?.end()
        }
    }

    override fun cancel() {
        UniqDownload.cancel("${hashCode()}", imageURI.filePath)
    }


    override fun cleanup() {
        runCatching { stream?.close() }
        stream = null
    }


    override fun getDataClass(): Class<InputStream> {
        return InputStream::class.java
    }


    override fun getDataSource(): DataSource {
        // Always reported as a local source.
        return DataSource.LOCAL
    }

}
