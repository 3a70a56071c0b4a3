/*
 * Reports WebView page events to the probe pipeline. Page start, URL overrides, load errors, SSL
 * errors and page finishes each go out as a CustomProbe, whose map buildLogMap fills with the
 * three constructor identifiers. On a finish at 100% progress, it snapshots the top half of the
 * view on the main thread. It then checks on an IO coroutine whether that image is almost all
 * white, to flag blank pages. pageLoaded links start and finish, so repeated finish callbacks for
 * one load send the snapshot probe once.
 */
package com.ixrenix.apaas.webview

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.util.Log
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.ixrenix.apaas.flylog.probe.sendProbe
import com.ixrenix.apaas.servicese.flyeye.probe.CustomProbe
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class XtLogWebViewClient(
    private var parentGroupId: String,
    private var groupid: String,
    private var originUrl: String,
) :
    WebViewClient() {
    private val TAG = "XtWeb"
    /**
     * onPageStarted resets this to false. onPageFinished swaps in a true instance inside
     * synchronized(this), so only the first full finish after a start launches a snapshot.
     */
    private var pageLoaded = AtomicBoolean(false)

    /**
     * Subclasses override this to name themselves in the page-started log line.
     */
    open fun getWebClientName(): String {
        return TAG
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        pageLoaded.set(false)
        Log.d(TAG, getWebClientName() + "page started " + url)
        sendProbe(
            CustomProbe(
                "webPageStarted", buildLogMap(mapOf("url" to (url ?: "")))
            )
        )
    }


    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        // Read once, so the branch and the "onLoad" value agree even if progress changes during
        // the callback.
        var progress = view.progress;
        Log.d(TAG, "page loaded " + view.progress + "\n url " + url)
        //加载完毕截图
        if (progress == 100) {
            synchronized(this) {
                if (!pageLoaded.get()) {
                    pageLoaded = AtomicBoolean(true)
                    // The check runs on the IO dispatcher, but the capture switches to Main
                    // because drawing a view belongs on the UI thread.
                    GlobalScope.launch(Dispatchers.IO) {
                        var bitmap = withContext(Dispatchers.Main) {
                            captureWebView(view)
                        }
                        // A null bitmap, from a view with no size yet, counts as not white.
                        val isWhite = isBitmapWhite(bitmap);
                        // Both branches send the same event name and differ only in the isWhite
                        // flag.
                        if (isWhite) {
                            val map =
                                buildLogMap(mapOf("url" to (url ?: ""), "onLoad" to progress, "isWhite" to true))
                            sendProbe(
                                CustomProbe(
                                    "WebPageFinished", map
                                )
                            )
                        } else {
                            val map =
                                buildLogMap(mapOf("url" to (url ?: ""), "onLoad" to progress, "isWhite" to false))
                            sendProbe(
                                CustomProbe(
                                    "WebPageFinished", map
                                )
                            )
                        }
                        Log.d(TAG, "span ended " + isWhite.toString())
                    }
                }
            }
        } else {
            sendProbe(
                CustomProbe(
                    "WebPageFinished", buildLogMap(
                        mapOf(
                            "onLoad" to progress
                        )
                    )
                )
            )
        }
    }

    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        val map = buildLogMap(
            mapOf(
                "failingUrl" to (failingUrl ?: ""),
                "code" to errorCode,
                "message" to description!!
            )
        )
        sendProbe(
            CustomProbe(
                "pageError", map
            )
        )
    }

    override fun onReceivedSslError(
        view: WebView?,
        handler: SslErrorHandler?,
        error: SslError?
    ) {
        super.onReceivedSslError(view, handler, error)
        // primaryError is the numeric SSL error code; an empty string is logged when no error
        // object is given.
        var errorStrings = buildLogMap(mapOf("error" to (error?.primaryError ?: "")))
        sendProbe(
            CustomProbe(
                "sslError", errorStrings
            )
        )
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        val map =
            buildLogMap(
                mapOf(
                    "url" to (url ?: "")
                )
            )
        Log.d(TAG, "redirect to url " + url)
        sendProbe(
            CustomProbe(
                "overrideUrlLoading", map
            )
        )

        // The base result decides the loading behaviour; WebViewActivity's subclass overrides it
        // to always return false.
        return super.shouldOverrideUrlLoading(view, url)
    }


    /**
     * Identifier keys go in first and putAll follows, so an event key with the same name, such as
     * "groupid", would replace the identifier. The log line shows only the identifier part, and
     * toMap returns a read-only copy.
     */
    private fun buildLogMap(map: Map<String, Any>): Map<String, Any> {
        val logMap = mutableMapOf<String, Any>(
            "groupid" to parentGroupId, "pageTrace" to groupid,
            "realUrl" to originUrl
        )
        Log.d(TAG, "logMap " + logMap)
        logMap.putAll(map)
        return logMap.toMap()
    }

    /**
     * 抓取webview 截图
     */
    fun captureWebView(webView: WebView): Bitmap? {
        //缩小
        Log.d(TAG, "webview scale " + webView.width + " " + webView.height)
        // Before layout, width and height are 0, so no bitmap is made and the page is later
        // treated as not white.
        if (webView.width <= 0 || webView.height <= 0) {
            return null
        }
        // At half height, drawing the whole view onto this canvas keeps only its top half. A
        // 1080x1920 view gives a 1080x960 bitmap, about 4.1 MB at 4 bytes per pixel.
        val bitmap = Bitmap.createBitmap(
            webView.width,
            webView.height / 2,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        webView.draw(canvas)
        return bitmap;
    }

    /**
     * Counts only exact opaque white and returns true as soon as the count passes 95% of all
     * pixels. For 1080x960 that means more than 984,960 of 1,036,800 pixels. Otherwise it scans
     * every pixel and returns false.
     */
    private fun isBitmapWhite(bitmap: Bitmap?): Boolean {
        if (bitmap == null) {
            return false
        }
        val width = bitmap.width
        val height = bitmap.height
        val totalPixels = width * height
        var whitePixels = 0

        for (x in 0 until width) {
            for (y in 0 until height) {
                val pixelColor = bitmap.getPixel(x, y)
                if (pixelColor == Color.WHITE) {
                    whitePixels++
                }
                // 如果白色像素比例大于95%，则认为是白色图像
                if (whitePixels > totalPixels * 0.95) {
                    return true
                }
            }
        }
        return false
    }

    // 也可以增加一个判断是否接近白色的函数
    private fun isCloseToWhite(color: Int): Boolean {
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)

        // 设定一个阈值
        val threshold = 240
        return red > threshold && green > threshold && blue > threshold
    }

}
