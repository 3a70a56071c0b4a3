/*
 * Decides where a URL opens. Audio and video links, recognised by the MIME type of their file
 * extension, go to an external app through ACTION_VIEW from the current activity, and everything
 * else loads in the given WebView. The WebView is also the fallback when no activity is current or
 * no installed app handles the intent.
 */
package com.ixrenix.apaas.webview

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.tencent.smtt.sdk.MimeTypeMap
import com.tencent.smtt.sdk.WebView
import com.ixrenix.apaas.utils.ApplicationContext

object XtWebViewUtil {
    /**
     *  根据url类型决定webview 还是系统自带的
     */
    fun loadUrl(webView: WebView, url: String) {
        val mimeType = getMimeTypeFromUrl(url)
        if (isMediaType(mimeType)) {
            val mIntent = Intent(Intent.ACTION_VIEW)
            mIntent.setDataAndType(Uri.parse(url), mimeType)
            Log.d("xtWeb","start intent for media ${ApplicationContext.currentActivity?.componentName.toString()}")
            try {
                // startActivity returns Unit, so the elvis branch loads in the WebView only when
                // there is no current activity.
                ApplicationContext.currentActivity?.startActivity(mIntent) ?: webView.loadUrl(url)
            } catch (e: ActivityNotFoundException) {
                webView.loadUrl(url)
            }
        } else {
            webView.loadUrl(url)
        }
    }

    private fun getMimeTypeFromUrl(url: String): String? {
        var mimeType: String? = null
        // A path ending in ".mp4" yields "mp4" and then "video/mp4". A URL with no extension gives
        // an empty string and a null type, so it stays in the WebView.
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)

        if (extension.isNotEmpty()) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        }

        return mimeType
    }

    private fun isMediaType(mimeType: String?): Boolean {
        return mimeType != null && (mimeType.startsWith("video/") || mimeType.startsWith("audio/"))
    }
}
