/*
 * Decides whether both required model packages are usable from one shared parent directory.
 * checkReady resolves each REQUIRED entry with the config's override root and reports every
 * package that did not resolve. Only when both resolved directories share a parent does it return
 * that parent as modelsRoot.
 */
package com.ixrenix.quarora.speech

import android.content.Context
import java.io.File

/**
 * 模型就绪探测器：委托 [ModelCatalog.resolveDir]，校验两包均能解析且同根。
 */
object ModelManager {

    /**
     * 探测结果：modelsRoot 为命中 models/ 根目录（含 zipformer_14m + paraformer_2023
     * 子目录）；missingMessage 非空时为缺失诊断，供 UI 展示。
     */
    data class Readiness(
        val ready: Boolean,
        val modelsRoot: File?,
        val missingMessage: String?
    )

    /**
     * 探测两包落位：调用 [ModelCatalog.resolveDir]，再校验两包是否同根（落位健全）。
     */
    fun checkReady(context: Context, config: XtSpeechConfig): Readiness {
        // 逐包独立探测 models/<包名>，resolveDir 已逐文件校验。
        val resolvedDirs = ModelCatalog.REQUIRED.map { e -> e to ModelCatalog.resolveDir(context, e, config.modelRootOverride) }
        val missing = resolvedDirs.filter { it.second == null }.joinToString("、") { it.first.dirName }
        if (missing.isNotEmpty()) {
            return Readiness(false, null, "模型缺失：$missing（期望 models/<包名>/，开发阶段 adb push 解压落位，或经 OSS manifest 下载）")
        }
        // 此时各包均已解析；校验是否同根。
        val dirs = resolvedDirs.map { it.second!! }
        val root = dirs.first().parentFile
        val mixed = dirs.any { it.parentFile != root }
        /**
         * Suppose zipformer_14m resolves under external storage and paraformer_2023 under internal
         * storage. The parents differ, so the result is not ready even though both packages are
         * complete.
         */
        if (mixed || root == null) {
            return Readiness(false, null, "模型目录混合落位（${dirs.joinToString(" | ") { f -> f.absolutePath }}），请将两包置于同一 models/ 根目录后重试")
        }
        return Readiness(true, root, null)
    }
}
