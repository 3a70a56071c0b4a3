/*
 * Describes each model package as a directory name plus its required files, and finds a complete
 * copy on disk. resolveDir tries an optional override root, then the app's external files dir,
 * then its internal files dir. It returns the first candidate where isComplete sees every required
 * file pass fileOk's size floor. resolvePunctDir searches in the same order but accepts a
 * directory once PunctEngine finds both an onnx model and a tokens json in it. missingFiles reruns
 * resolveDir.
 */
package com.ixrenix.quarora.speech

import android.content.Context
import android.util.Log
import com.ixrenix.quarora.speech.impl.PunctEngine
import java.io.File

/**
 * 模型目录常量 + 存在性/完整性/自动探测。
 *
 * 所有 modelRoot 一律作为「父目录」，各包按 `File(root, dirName)` 拼子目录。
 */
object ModelCatalog {

    private const val TAG = "XtSpeechModel"

    /** 一个模型条目：目录名 + 必需文件列表。 */
    data class Entry(val dirName: String, val requiredFiles: List<String>)

    /** Zipformer 14M 模型包。 */
    val ZIPFORMER_14M = Entry(
        dirName = "zipformer_14m",
        requiredFiles = listOf(
            "encoder-epoch-99-avg-1.int8.onnx",
            "decoder-epoch-99-avg-1.onnx",
            "joiner-epoch-99-avg-1.int8.onnx",
            "tokens.txt"
        )
    )

    /** Paraformer 模型包。 */
    val PARAFORMER_2023 = Entry(
        dirName = "paraformer_2023",
        requiredFiles = listOf(
            "model.int8.onnx",
            "tokens.txt"
        )
    )

    /** 必需的两个主模型包（标点包不在必需列表内）。 */
    val REQUIRED: List<Entry> = listOf(ZIPFORMER_14M, PARAFORMER_2023)

    /** 标点模型目录名（同级 models/ 根下，由 [resolvePunctDir] 探测）。 */
    const val PUNCT_DIR = "punct_int8"

    /**
     * 单文件最小字节数，低于此值视为不完整；未列出的文件至少需 1 字节。
     */
    private val MIN_BYTES = mapOf(
        "model.int8.onnx" to 10L * 1024 * 1024,
        "encoder-epoch-99-avg-1.int8.onnx" to 5L * 1024 * 1024,
        "decoder-epoch-99-avg-1.onnx" to 1L * 1024 * 1024,
        "joiner-epoch-99-avg-1.int8.onnx" to 64L * 1024,
        "tokens.txt" to 1L * 1024
    )

    private fun fileOk(dir: File, name: String): Boolean {
        val f = File(dir, name)
        if (!f.isFile) return false
        // Names not in MIN_BYTES only need 1 byte, so an empty file fails. A tokens.txt of 800
        // bytes also fails against its 1024-byte floor.
        val min = MIN_BYTES[name] ?: 1L
        return f.length() >= min
    }

    private fun isComplete(dir: File, entry: Entry): Boolean =
        entry.requiredFiles.all { fileOk(dir, it) }

    /**
     * 找完整模型目录，按候选顺序探测：覆盖根 `rootOverride`（若有）→ 外置 `getExternalFilesDir` → 内置 `filesDir`。
     * 命中首个必需文件齐全且达 [MIN_BYTES] 的候选。
     *
     * @return 命中的模型包目录；无完整候选时返回 null。
     */
    fun resolveDir(context: Context, entry: Entry, rootOverride: String? = null): File? {
        val ext = File(context.getExternalFilesDir(null), "models/${entry.dirName}")
        val internal = File(context.filesDir, "models/${entry.dirName}")
        val candidates = if (rootOverride != null) {
            // The override is joined straight to the package name, without the models/ segment the
            // other two candidates add, so it must already point at the models root.
            listOf(File(rootOverride, entry.dirName), ext, internal)
        } else {
            listOf(ext, internal)
        }
        // The order sets priority: a complete override wins even when the external or internal
        // copy is also complete.
        val found = candidates.firstOrNull { cand -> isComplete(cand, entry) }
        fun desc(cand: File): String = cand.absolutePath + "[" + entry.requiredFiles.joinToString(",") { n ->
            val ff = File(cand, n); if (ff.isFile) "$n=${ff.length()}B" else "$n=缺失"
        } + "]"
        // The log is built whether or not a match was found. For each candidate it lists every
        // required file's size or a missing marker.
        Log.d(TAG, "模型探测 resolveDir(${entry.dirName}) -> ${found?.absolutePath ?: "null"}；候选明细：" + candidates.joinToString(" | ") { desc(it) })
        return found
    }

    /** 探测标点包 [PUNCT_DIR]：需同时含模型 onnx 与 tokens json；无标点包时返回 null。 */
    fun resolvePunctDir(context: Context, rootOverride: String? = null): File? {
        val ext = File(context.getExternalFilesDir(null), "models/$PUNCT_DIR")
        val internal = File(context.filesDir, "models/$PUNCT_DIR")
        val candidates = if (rootOverride != null) {
            listOf(File(rootOverride, PUNCT_DIR), ext, internal)
        } else {
            listOf(ext, internal)
        }
        // No size floor applies here; a candidate counts once both PunctEngine lookups return
        // non-null.
        val found = candidates.firstOrNull { dir ->
            PunctEngine.modelOnnxFile(dir) != null && PunctEngine.tokensJsonFile(dir) != null
        }
        fun desc(cand: File): String = cand.absolutePath + "[" + (if (cand.isDirectory) (cand.listFiles()?.joinToString(",") { it.name }) else "缺失") + "]"
        Log.d(TAG, "模型探测 resolvePunctDir -> ${found?.absolutePath ?: "null（停止时标点降级裸文本）"}；候选明细：" + candidates.joinToString(" | ") { desc(it) })
        return found
    }

    /**
     * 缺失文件名列表（用于首启说明 UI）：resolveDir 为 null 时返回期望文件清单。
     */
    fun missingFiles(context: Context, entry: Entry, rootOverride: String? = null): String {
        // Returns the whole expected list, not just the absent files, when no candidate is
        // complete. Once one is, it returns an empty string; for example, a resolvable
        // ZIPFORMER_14M yields empty.
        return entry.requiredFiles.joinToString(",").takeIf { resolveDir(context, entry, rootOverride) == null } ?: ""
    }
}
