/*
 * Builds the JavaScript injected into H5 pages and inserts it right after the page's literal
 * <head> tag, wrapped in a versioned marker comment and a script element. ensureInjected returns
 * pages already carrying the current marker or lacking <head> unchanged. Otherwise it strips
 * blocks tagged with the older markers before inserting the new block.
 */
package com.ixrenix.quarora.apaas.agent

/**
 * H5 注入脚本的拼接与注入工具。
 */
object SmartAgentScripts {

  // 当前生效的注入版本标记。旧版本标记的注入块会被 ensureInjected 自动清理。
  const val INJECT_MARK = "<!--quarora-inject-v4-->"

  /** 旧版本注入标记（用于自动清理残留注入块） */
  val LEGACY_INJECT_MARKS = listOf(
    "<!--quarora-inject-v3-->",
    "<!--quarora-inject-v2-->",
    "<!--quarora-inject-->",
  )

  /** 拼接两段脚本（两段都非空时以换行分隔），可选追加原型链挂载 */
  fun composeInjection(ultraJs: String, smartJs: String, withPrototype: Boolean): String {
    // The extra 64 characters of capacity cover the separating newlines and the prototype line.
    val sb = StringBuilder(ultraJs.length + smartJs.length + 64)
    sb.append(ultraJs)
    if (ultraJs.isNotEmpty() && smartJs.isNotEmpty()) {
      sb.append('\n')
    }
    sb.append(smartJs)
    if (withPrototype) {
      sb.append("\n$QUARORA_PROTOTYPE_JS")
    }
    return sb.toString()
  }

  /**
   * Makes window.quarora the prototype of window.smart, so members missing on smart resolve
   * through quarora.
   */
  const val QUARORA_PROTOTYPE_JS: String = "Object.setPrototypeOf(window.smart, window.quarora);"

  /** 包裹 script 块 */
  fun injectionBlock(script: String): String = "$INJECT_MARK<script>$script</script>"

  /**
   * 在 HTML 的 `<head>` 后注入 [script] 块。
   *
   * 已含当前版本标记时原样返回；旧版本注入块会先被清理再注入新版本。
   */
  fun ensureInjected(html: String, script: String): String {
    // 已经是当前版本，跳过
    if (html.contains(INJECT_MARK)) return html

    // 找到 <head> 位置；找不到 head 不注入
    val headIdx = html.indexOf("<head>").takeIf { it >= 0 } ?: return html

    // 清理旧版本注入块
    val cleaned = stripLegacyBlocks(html)

    // 重新定位 head（清理后位置可能偏移）
    val newHeadIdx = cleaned.indexOf("<head>").takeIf { it >= 0 } ?: headIdx

    val injected = injectionBlock(script)
    // 6 is the length of "<head>", so the block lands right after the opening tag: "<head><title>"
    // becomes "<head>" + block + "<title>".
    return cleaned.substring(0, newHeadIdx + 6) + injected + cleaned.substring(newHeadIdx + 6)
  }

  /**
   * 移除旧版本注入块。
   *
   * 策略：找到旧标记后，向后找最近的 `</script>` 作为块尾；
   * 若找不到 `</script>`，则只移除标记本身。
   */
  private fun stripLegacyBlocks(html: String): String {
    var result = html
    for (mark in LEGACY_INJECT_MARKS) {
      val idx = result.indexOf(mark)
      if (idx < 0) continue
      // 块结束位置：最近的 </script>；找不到则只删标记
      val closeIdx = result.indexOf("</script>", idx)
      val endIdx = if (closeIdx >= 0) closeIdx + "</script>".length else idx + mark.length
      result = result.substring(0, idx) + result.substring(endIdx)
    }
    return result
  }
}
