/*
 * Turns a request URL path into a relative path of checked segments, and maps file extensions to
 * MIME types. sanitize strips query and fragment, percent-decodes once, drops leading slashes and
 * rebuilds from the segments that pass. It returns null for anything rejected or left empty.
 */
package com.ixrenix.quarora.apaas.agent

import java.io.ByteArrayOutputStream

/**
 * URL 路径清洗器。
 *   - 去 query / hash
 *   - URL decode 一次
 *   - 去掉开头斜杠，拒绝 .. 以及含 \ 或 : 的路径段
 */
internal object SmartAgentPathSanitizer {

  private val MIME_MAP: Map<String, String> = mapOf(
    "html" to "text/html",
    "js" to "application/javascript",
    "css" to "text/css",
    "json" to "application/json",
    "png" to "image/png",
    "jpg" to "image/jpeg",
    "jpeg" to "image/jpeg",
    "gif" to "image/gif",
    "svg" to "image/svg+xml",
    "woff" to "font/woff",
    "woff2" to "font/woff2",
    "ttf" to "font/ttf",
    "eot" to "application/vnd.ms-fontobject"
  )

  /**
   * 清洗路径。成功返回以 / 连接的相对路径；失败返回 null。
   */
  fun sanitize(urlPath: String?): String? {
    if (urlPath == null) return null
    var path: String = urlPath
    // 去 query / hash
    val q = path.indexOf('?')
    if (q >= 0) path = path.substring(0, q)
    val h = path.indexOf('#')
    if (h >= 0) path = path.substring(0, h)
    // A path like "?v=1" or "#top" ends up empty here and is rejected.
    if (path.isEmpty()) return null

    // URL decode 一次
    path = decodePercent(path)

    // 去掉开头多余斜杠
    while (path.startsWith("/")) path = path.substring(1)
    if (path.isEmpty()) return null

    // 逐段校验：跳过空段与 .，拒绝 .. 以及含 \ 或 : 的段
    val parts = ArrayList<String>()
    // Checks run after decoding, so "%2e%2e" is rejected as "..". Example: "/a//./b/c.js?v=1"
    // becomes "a/b/c.js", while "a/../b" gives null.
    for (seg in path.split('/')) {
      if (seg.isEmpty() || seg == ".") continue
      if (seg == "..") return null
      if (seg.contains('\\') || seg.contains(':')) return null
      parts.add(seg)
    }
    if (parts.isEmpty()) return null
    return parts.joinToString("/")
  }

  /**
   * The extension is matched without a leading dot and case-insensitively: "PNG" gives
   * "image/png", unknown ones give null.
   */
  fun mimeTypeFor(ext: String): String? = MIME_MAP[ext.lowercase()]

  private fun decodePercent(s: String): String {
    if (!s.contains('%')) return s
    val sb = StringBuilder(s.length)
    // Consecutive %XX escapes collect here as raw bytes and are decoded together as UTF-8, so a
    // multi-byte sequence becomes one character.
    val bytes = ByteArrayOutputStream()
    var i = 0
    while (i < s.length) {
      val c = s[i]
      if (c == '%' && i + 2 < s.length) {
        val code = s.substring(i + 1, i + 3).toIntOrNull(16)
        // A pair that is not hex, such as "%zz", falls through and the '%' is copied literally.
        if (code != null) {
          bytes.write(code)
          i += 3
          continue
        }
      }
      // Pending bytes are flushed before each literal character so output keeps input order.
      flushBytes(bytes, sb)
      sb.append(c)
      i++
    }
    flushBytes(bytes, sb)
    return sb.toString()
  }

  private fun flushBytes(bytes: ByteArrayOutputStream, sb: StringBuilder) {
    if (bytes.size() == 0) return
    sb.append(String(bytes.toByteArray(), Charsets.UTF_8))
    bytes.reset()
  }
}
