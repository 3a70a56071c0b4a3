/*
 * Removes WebView data for the app. clearWebViewCache posts one task to the main looper. That task
 * uses a throwaway WebView to clear its cache, form data, history and SSL choices. It then clears
 * cookies, web storage and the WebView database, and finally calls deleteCacheFiles, which removes
 * known WebView directories through deleteRecursive. The call returns before anything is cleared,
 * and errors inside the task are logged, never thrown to the caller.
 */
package com.ixrenix.quarora.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.WebStorage
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewDatabase
import java.io.File

/**
 * WebView 缓存管理类
 * 提供清除 WebView 缓存、Cookie、本地存储等功能
 */
object WebViewCacheManager {

    /**
     * 清除 WebView 缓存
     *
     * @param context 应用上下文
     */
    fun clearWebViewCache(context: Context) {
        // 在主线程执行
        Handler(Looper.getMainLooper()).post {
            // All steps share this one try, so an exception at any step skips every later step,
            // including the deletion of files on disk.
            try {
                // 创建临时 WebView 来清除缓存
                val webView = WebView(context)

                // 清除各种缓存
                webView.clearCache(true)
                webView.clearFormData()
                webView.clearHistory()
                webView.clearSslPreferences()
                // The instance is only needed for its own clear calls, and the cookie, storage and
                // database clears below go through singletons.
                webView.destroy()

                // 清除 Cookie
                val cookieManager = CookieManager.getInstance()
                // Passing null requests no completion callback. flush then writes the removal to
                // persistent storage.
                cookieManager.removeAllCookies(null)
                cookieManager.flush()

                // 清除 WebStorage
                val webStorage = WebStorage.getInstance()
                webStorage.deleteAllData()

                // 清除 WebViewDatabase（表单数据等）
                val webViewDatabase = WebViewDatabase.getInstance(context)
                webViewDatabase.clearFormData()
                webViewDatabase.clearHttpAuthUsernamePassword()

                // 清除文件系统中的 WebView 缓存目录
                deleteCacheFiles(context)

                Log.d("WebViewCache", "WebView cache cleared successfully")
            } catch (e: Exception) {
                Log.e("WebViewCache", "Failed to clear WebView cache", e)
            }
        }
    }

    /**
     * 删除 WebView 在文件系统中的缓存文件
     */
    private fun deleteCacheFiles(context: Context) {
        // 删除缓存目录下的 webviewCache
        val webviewCacheDir = File(context.cacheDir, "webviewCache")
        // Each directory is checked first and skipped if it is absent. Nothing reports whether the
        // deletion succeeded.
        if (webviewCacheDir.exists()) {
            deleteRecursive(webviewCacheDir)
        }

        // 删除 files 目录下的 databases 目录
        val databasesDir = File(context.filesDir, "databases")
        if (databasesDir.exists()) {
            deleteRecursive(databasesDir)
        }

        // 删除缓存目录下的 WebView
        val webViewDir = File(context.cacheDir, "WebView")
        if (webViewDir.exists()) {
            deleteRecursive(webViewDir)
        }

        // app_webview 目录
        val appWebviewDir = File(context.applicationInfo.dataDir, "app_webview")
        if (appWebviewDir.exists()) {
            deleteRecursive(appWebviewDir)
        }

        // app_webview_<包名> 目录
        val appWebviewPkgDir = File(context.applicationInfo.dataDir, "app_webview_${context.packageName}")
        // For example, a package named com.example.app gives app_webview_com.example.app under the
        // data directory.
        if (appWebviewPkgDir.exists()) {
            deleteRecursive(appWebviewPkgDir)
        }

        // app_x5webview 目录
        val appX5WebviewDir = File(context.applicationInfo.dataDir, "app_x5webview")
        if (appX5WebviewDir.exists()) {
            deleteRecursive(appX5WebviewDir)
        }
    }

    /**
     * 递归删除文件或目录
     */
    private fun deleteRecursive(fileOrDirectory: File) {
        // Children are deleted depth-first before their parent, because File.delete removes only
        // empty directories. listFiles may return null, which the ?. skips.
        try {
            if (fileOrDirectory.isDirectory) {
                fileOrDirectory.listFiles()?.forEach { child ->
                    deleteRecursive(child)
                }
            }
            fileOrDirectory.delete()
        } catch (e: Exception) {
            // Only exceptions reach this log. A delete that simply returns false passes silently.
            Log.e("WebViewCache", "Failed to delete: ${fileOrDirectory.absolutePath}", e)
        }
    }
}
