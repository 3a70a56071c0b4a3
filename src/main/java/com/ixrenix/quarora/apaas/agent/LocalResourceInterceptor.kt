/*
 * Serves virtual-host WebView requests from files under rootDir and returns null for every other
 * URL, so normal loading continues. intercept checks the host, sanitizes the path, confines the
 * canonical file to the canonical root and then opens it. Each failure after the host match ends
 * in empty404.
 */
package com.ixrenix.quarora.apaas.agent

import android.net.Uri
import android.util.Log
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream

/**
 * 虚拟域资源本地拦截器：
 *   1. 虚拟域白名单：host 等于虚拟域才处理，其它一律返回 null 让外层原有流程处理
 *   2. 路径规范化：sanitize 返回 null 直接 404；canonical File 路径白名单二次校验
 *      防越出 resFiles/（符号链接解析后仍必须在 canonical(rootDir) 子树内）
 *   3. MIME：按扩展名取 SmartAgentPathSanitizer.mimeTypeFor，未知扩展名回退 MIME_DEFAULT
 *   4. 虚拟域资源未命中：返回空 404，绝不透传真实网络
 *
 * rootDir 由调用方通过构造显式传入解压目录。
 */
class LocalResourceInterceptor(private val rootDir: File) {

    /**
     * Strips the scheme so the constant can be compared with Uri.host, which carries no scheme.
     */
    private val virtualHost = SmartAgentConfig.VIRTUAL_HOST.removePrefix("https://")

    // canonical(rootDir) 加分隔符，所有放行文件必须位于其下
    private val whitelistRoot = rootDir.canonicalFile.absolutePath + File.separator

    /**
     * 虚拟域资源拦截结果
     * - null：该 URL 不属于虚拟域范畴，交给外层处理
     * - 非 null WebResourceResponse：命中虚拟域；文件存在 → 正常流；不存在 → 404 空流
     */
    fun intercept(url: String?): WebResourceResponse? {
        if (url.isNullOrEmpty()) return null
        val uri = runCatching { Uri.parse(url) }.getOrNull() ?: return null
        // The host match ignores case. A URL with no host gives a null host, fails the match and
        // is passed through.
        if (!uri.host.equals(virtualHost, ignoreCase = true)) return null // 非虚拟域放行

        val sanitizedPath = SmartAgentPathSanitizer.sanitize(uri.path)
            ?: return empty404(url, "路径非法")
        val candidate = File(rootDir, sanitizedPath)

        // canonical 路径白名单二次校验
        val canonical = runCatching { candidate.canonicalFile }.getOrElse {
            return empty404(url, "canonical解析失败")
        }
        val canonicalPath = canonical.absolutePath
        // With rootDir /data/res, the file /data/res/a.js passes. /data/resX/a.js and a symlink
        // that resolves to /data/other are both rejected. The trailing separator in whitelistRoot
        // is what blocks the /data/resX sibling.
        val escaped = !canonicalPath.startsWith(whitelistRoot) && canonicalPath != whitelistRoot.removeSuffix(File.separator)
        if (escaped) return empty404(url, "逃逸resFiles根")

        // Directories end here, including the root itself, which passes the escape check.
        if (!canonical.isFile) {
            return empty404(url, "文件不存在")
        }

        // 未知扩展名回退 MIME_DEFAULT
        val mime = SmartAgentPathSanitizer.mimeTypeFor(canonical.extension)
            ?: MIME_DEFAULT

        return runCatching {
            // The charset is declared as utf-8 for every MIME type. The opened stream is handed to
            // the response.
            WebResourceResponse(mime, "utf-8", FileInputStream(canonical))
        }.getOrElse { empty404(url, "流打开失败") }
    }

    /** 命中虚拟域但无法提供资源时的统一兜底：空流 404，不泄露真实网络 */
    private fun empty404(url: String, reason: String): WebResourceResponse {
        Log.i("SmartAgentInterceptor", "虚拟域资源未命中[$reason]: $url")
        return WebResourceResponse("text/plain", "utf-8", ByteArrayInputStream(ByteArray(0)))
    }

    private companion object {
        const val MIME_DEFAULT = "application/octet-stream"
    }
}
