/*
 * Keeps on-device speech model packages in step with a remote manifest. fetchManifest downloads
 * the manifest body, passes it through manifestBodyDecryptor and parses it. ensurePackages and
 * repairPackages then check each requested id with needsRepair, and run ensurePackage when the
 * local copy is stale or damaged. That pipeline downloads the zip to the cache directory, checks
 * its whole-file md5, unpacks it into filesDir/models/.staging, verifies each file, renames the
 * staged tree into place, and records the version in a .version file and in SharedPreferences.
 * Network calls retry MAX_RETRY times with doubling sleeps, and progress is reported through
 * ProgressListener by package id and phase.
 */
package com.ixrenix.quarora.speech

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.zip.ZipFile

/**
 * The only mutable state is the two volatile settings; manifestBodyDecryptor must be set before
 * fetchManifest runs, or every attempt fails.
 */
object ModelPackageManager {

    private const val TAG = "ModelPackageManager"

    /** manifest 下载地址。 */
    @Volatile
    var manifestUrl: String = "https://models.speech-host.example/soft/config/quarora_speech_manifest.env"

    /** manifest 解密器；未设置或返回 null 时拉取失败。 */
    @Volatile
    var manifestBodyDecryptor: ((String) -> String?)? = null

    /** 清单下发的包条目（size/files 为下载进度与完整性校验的依据）。 */
    data class PackageEntry(
        val id: String,
        val version: Int,
        val url: String,
        val md5: String,
        val sizeBytes: Long,
        val targetDir: String,
        val files: List<FileMd5>,
    )

    /**
     * name is a path relative to the zip root and to targetDir; md5 is compared with the computed
     * hex digest ignoring case.
     */
    data class FileMd5(val name: String, val md5: String)

    data class Manifest(
        val minApiVersion: Int,
        val packages: Map<String, PackageEntry>,
    )

    /**
     * 解析 manifest JSON：packages 下每个包的版本、地址、整包 md5 与逐文件 md5；
     * 缺省 sizeBytes 为 -1，缺省 minApiVersion 为 1。
     */
    internal fun parseManifest(json: String): Manifest {
        /**
         * Required fields are read with getX, so a missing packages, files, version, url, md5 or
         * targetDir throws JSONException; only sizeBytes and minApiVersion fall back to defaults.
         */
        val root = JSONObject(json)
        val pkgs = root.getJSONObject("packages")
        /**
         * The linked map keeps entries in the order the JSON keys are iterated.
         */
        val map = linkedMapOf<String, PackageEntry>()
        val it = pkgs.keys()
        while (it.hasNext()) {
            val id = it.next()
            val p = pkgs.getJSONObject(id)
            val files = mutableListOf<FileMd5>()
            val arr = p.getJSONArray("files")
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                files += FileMd5(o.getString("name"), o.getString("md5"))
            }
            map[id] = PackageEntry(
                id = id,
                version = p.getInt("version"),
                url = p.getString("url"),
                md5 = p.getString("md5"),
                sizeBytes = p.optLong("sizeBytes", -1L),
                targetDir = p.getString("targetDir"),
                files = files,
            )
        }
        return Manifest(root.optInt("minApiVersion", 1), map)
    }

    /** 本地已装版本与 manifest 比较 → 需安装/更新的条目（version 只增不减）。 */
    internal fun neededPackages(
        manifest: Manifest,
        ids: List<String>,
        installed: Map<String, Int>,
    ): List<PackageEntry> =
        ids.mapNotNull { id ->
            val entry = manifest.packages[id] ?: return@mapNotNull null
            // An id never recorded counts as version 0, so any entry of version 1 or higher is
            // needed. With installed 2 and manifest 3 the entry is returned; with 3 it is not. Ids
            // absent from the manifest are dropped silently.
            val have = installed[id] ?: 0
            if (have >= entry.version) null else entry
        }

    /** 文件 md5（流式，模型权重动辄百 MB）。 */
    internal fun md5Of(file: File): String {
        // Reads in 256 KiB chunks (1 shl 18 = 262144 bytes), so large weight files are never held
        // in memory whole.
        val md = MessageDigest.getInstance("MD5")
        file.inputStream().use { inp ->
            val buf = ByteArray(1 shl 18)
            while (true) {
                val r = inp.read(buf)
                if (r <= 0) break
                md.update(buf, 0, r)
            }
        }
        // Each digest byte becomes two lowercase hex digits, giving 32 characters; callers compare
        // with ignoreCase, so uppercase manifest values still match.
        return md.digest().joinToString("") { "%02x".format(it) }
    }

    /**
     * 解压 zip 到空的 staging 目录，并校验包内文件集合 = manifest 声明
     * （不多不少）+ 逐文件 md5。zip-slip 拒绝。任一不符抛异常（调用方清空重下）。
     */
    internal fun unzipAndVerify(zipFile: File, stagingDir: File, files: List<FileMd5>) {
        // If the declared list repeats a name, the later md5 wins.
        val expected = files.associate { it.name to it.md5 }
        stagingDir.mkdirs()
        // The trailing separator matters: without it, a staging path ending in asr would also
        // accept entries resolving into a sibling asr2.
        val schemeH = stagingDir.canonicalPath + File.separator
        val got = mutableSetOf<String>()
        ZipFile(zipFile).use { zip ->
            val en = zip.entries()
            while (en.hasMoreElements()) {
                val e = en.nextElement()
                // Directory entries are skipped, so only files take part in the set comparison;
                // their parent directories are created on demand below.
                if (e.isDirectory) continue
                val out = File(stagingDir, e.name)
                // zip-slip：规范化后必须落在 staging 内
                if (!out.canonicalPath.startsWith(schemeH)) {
                    // For example, an entry named ../x canonicalizes outside stagingDir and aborts
                    // before it is written.
                    throw IllegalStateException("zip-slip 拒绝：${e.name}")
                }
                out.parentFile?.mkdirs()
                out.outputStream().use { inp -> zip.getInputStream(e).copyTo(inp) }
                got += e.name
            }
        }
        // Set equality fails on both missing and extra files; anything already extracted stays in
        // stagingDir for the caller to remove.
        if (got != expected.keys) {
            throw IllegalStateException("包内文件集合与 manifest 不符：缺 ${expected.keys - got}，多 ${got - expected.keys}")
        }
        // Hashes are taken from the extracted copies, and only after the file set is known to
        // match exactly.
        for ((name, md5) in expected) {
            val actual = md5Of(File(stagingDir, name))
            if (!actual.equals(md5, ignoreCase = true)) {
                throw IllegalStateException("文件 md5 不符：$name 期望 $md5 实际 $actual")
            }
        }
    }

    /**
     * 安装：旧版整目录先改名备份 → staging 改名落位 → 写 .version → 删除备份。
     * 落位失败时还原备份并抛异常。
     */
    internal fun installStaged(stagingDir: File, targetDir: File, version: Int) {
        targetDir.parentFile?.mkdirs()
        // The backup name carries the current milliseconds, so a backup left by an earlier run
        // does not block this rename.
        val retired = File(targetDir.parentFile, "${targetDir.name}.old-${System.currentTimeMillis()}")
        // hadOld is true only when the old directory existed and was moved aside; when false,
        // there is nothing to restore on failure.
        val hadOld = targetDir.exists() && targetDir.renameTo(retired)
        // ensurePackage puts staging and target under the same models directory, so this is a
        // single move: targetDir holds either the old tree or the new one.
        if (!stagingDir.renameTo(targetDir)) {
            // 落位失败：尝试把备份改回（备份成功时）
            if (hadOld) retired.renameTo(targetDir)
            throw IllegalStateException("落位失败：$stagingDir → $targetDir")
        }
        // The marker is written after the move, so if this throws, the new files have no .version;
        // needsRepair then reads 0 and a later run reinstalls.
        File(targetDir, VERSION_FILE).writeText(version.toString())
        if (hadOld) retired.deleteRecursively()   // 失败只是垃圾，targetDir 已是新版
    }

    /** per-id 已装版本从 SP 读取。 */
    private fun installedVersions(context: Context): Map<String, Int> {
        // A stored key such as installed_version_punct_int8 maps to punct_int8; keys without the
        // prefix are ignored.
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        return sp.all.keys
            .filter { it.startsWith(SP_KEY_PREFIX) }
            .associate { it.removePrefix(SP_KEY_PREFIX) to sp.getInt(it, 0) }
    }

    internal fun markInstalled(context: Context, id: String, version: Int) {
        // apply() updates the in-memory preferences at once and writes to disk asynchronously.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            .edit().putInt(SP_KEY_PREFIX + id, version).apply()
    }

    private const val SP_NAME = "quarora_speech_models"
    private const val SP_KEY_PREFIX = "installed_version_"
    /**
     * Attempts per network operation; with sleeps of 1000 shl attempt, the waits are 1, 2 and 4
     * seconds.
     */
    private const val MAX_RETRY = 3
    private const val CONNECT_TIMEOUT_MS = 10_000
    private const val READ_TIMEOUT_MS = 30_000
    /** 配置所需的模型包 id：目录中的必需项，开启标点时加标点模型。 */
    fun packageIdsFor(config: XtSpeechConfig): List<String> {
        // distinct() drops a second punct_int8 if the required list already contains it, keeping
        // first-occurrence order.
        val ids = ModelCatalog.REQUIRED.map { it.dirName }.toMutableList()
        if (config.punctEnabled) ids += "punct_int8"
        return ids.distinct()
    }

    private fun openGet(url: String): HttpURLConnection {
        // The connection is not made here; it opens on the first responseCode or stream access.
        val c = URL(url).openConnection() as HttpURLConnection
        c.connectTimeout = CONNECT_TIMEOUT_MS
        c.readTimeout = READ_TIMEOUT_MS
        c.requestMethod = "GET"
        c.useCaches = false
        c.instanceFollowRedirects = true
        return c
    }

    /** 拉取并解密 manifest；失败按 1/2/4s 退避重试。 */
    internal suspend fun fetchManifest(): Manifest = withContext(Dispatchers.IO) {
        var lastErr: Exception? = null
        // Any exception in an attempt is caught and retried: a non-2xx status, an I/O error, a
        // missing or failing decryptor, or a JSON error. Only a successful parse returns.
        repeat(MAX_RETRY) { attempt ->
            var conn: HttpURLConnection? = null
            try {
                conn = openGet(manifestUrl)
                val code = conn.responseCode
                if (code !in 200..299) throw IllegalStateException("HTTP $code")
                val body = conn.inputStream
                    .bufferedReader(Charsets.UTF_8).use { it.readText() }.trim()
                val plain = manifestBodyDecryptor?.invoke(body)
                    ?: throw IllegalStateException("manifest 解密失败（解密器未接线或密文/密钥不符）")
                return@withContext parseManifest(plain)
            } catch (e: Exception) {
                lastErr = e
            } finally {
                conn?.disconnect()
            }
            Log.w(TAG, "manifest 拉取失败（第${attempt + 1}次）：${lastErr?.message}")
            // Attempts 0, 1 and 2 sleep 1000, 2000 and 4000 ms.
            Thread.sleep((1000L shl attempt))
        }
        // The last attempt's exception is attached as the cause.
        throw IllegalStateException("manifest 拉取失败（重试 $MAX_RETRY 次）", lastErr)
    }

    /**
     * 流式下载包 zip 到 [dest]；进度按 manifest sizeBytes（返回头 Content-Length
     * 有值时优先用返回头）回调，phase="download"。
     */
    internal suspend fun downloadZip(
        entry: PackageEntry,
        dest: File,
        onProgress: ProgressListener?,
    ): File = withContext(Dispatchers.IO) {
        var lastErr: Exception? = null
        repeat(MAX_RETRY) { attempt ->
            var conn: HttpURLConnection? = null
            try {
                conn = openGet(entry.url)
                val code = conn.responseCode
                if (code !in 200..299) throw IllegalStateException("HTTP $code")
                // A positive Content-Length wins; otherwise sizeBytes is used, and when the
                // manifest omitted it (-1), no download progress is reported.
                val total = conn.contentLengthLong.takeIf { it > 0 } ?: entry.sizeBytes
                dest.parentFile?.mkdirs()
                var done = 0L
                conn.inputStream.use { inp ->
                    dest.outputStream().use { out ->
                        val buf = ByteArray(1 shl 18)
                        while (true) {
                            val r = inp.read(buf)
                            if (r <= 0) break
                            out.write(buf, 0, r)
                            done += r
                            if (total > 0) {
                                // Integer percent of bytes so far: for example, 52,428,800 of
                                // 104,857,600 gives 50.
                                onProgress?.onProgress(
                                    entry.id, "download", (done * 100 / total).toInt(),
                                )
                            }
                        }
                    }
                }
                return@withContext dest
            } catch (e: Exception) {
                lastErr = e
            } finally {
                conn?.disconnect()
            }
            // Removes the partial file after each failed attempt, so no truncated zip is left if
            // every attempt fails.
            dest.delete()  // 半包必清
            Log.w(TAG, "下载失败（第${attempt + 1}次）${entry.id}：${lastErr?.message}")
            Thread.sleep((1000L shl attempt))
        }
        throw IllegalStateException("下载失败（重试 $MAX_RETRY 次）：${entry.id}", lastErr)
    }

    /**
     * 单包保障流水线：下载→zip md5→解压+文件 md5→原子落位→登记版本。
     * 返回 true=已可用；任一步失败返回 false 并清 staging（targetDir 原样不动）。
     */
    suspend fun ensurePackage(
        context: Context,
        entry: PackageEntry,
        onProgress: ProgressListener?,
    ): Boolean = withContext(Dispatchers.IO) {
        val base = File(context.filesDir, "models")
        // Staging lives at models/.staging/<targetDir>, inside the same tree as the final
        // location, so installStaged can rename between them.
        val staging = File(base, "$STAGING_DIR/${entry.targetDir}")
        val target = File(base, entry.targetDir)
        try {
            // Leftovers from an earlier failed run are cleared; otherwise they would be moved into
            // targetDir along with the new files.
            staging.deleteRecursively()          // staging 归本包独占，重建
            val zip = downloadZip(entry, File(context.cacheDir, "quarora-speech/${entry.id}.zip"), onProgress)
            try {
                val zipMd5 = md5Of(zip)
                if (!zipMd5.equals(entry.md5, ignoreCase = true)) {
                    throw IllegalStateException("zip 整包 md5 不符：期望 ${entry.md5} 实际 $zipMd5")
                }
                unzipAndVerify(zip, staging, entry.files)
                installStaged(staging, target, entry.version)
            } finally {
                // Runs on success and on failure, so the zip never stays in the cache after this
                // call.
                zip.delete()                      // 压缩包清理：解压+校验后即删
            }
            // The version is registered only after installStaged returns, so a failed install
            // keeps the previous SharedPreferences value.
            markInstalled(context, entry.id, entry.version)
            onProgress?.onProgress(entry.id, "install", 100)
            true
        } catch (e: Exception) {
            // Any exception, including downloadZip giving up after its retries, ends here as
            // false.
            Log.e(TAG, "包保障失败 ${entry.id}：${e.message}")
            staging.deleteRecursively()
            false
        }
    }

    /**
     * 拉取 manifest 后逐包保障（已就绪的只登记版本）。
     * 返回失败的包 id（安装失败或远端缺条目）。
     */
    suspend fun ensurePackages(
        context: Context,
        ids: List<String>,
        onProgress: ProgressListener? = null,
    ): List<String> = withContext(Dispatchers.IO) {
        // Emitted once before the fetch, using the first id, or an empty id when the list is
        // empty.
        onProgress?.onProgress(ids.firstOrNull().orEmpty(), "manifest", 0)
        // A manifest failure after all retries is not caught here; it propagates to the caller
        // instead of appearing in the returned list.
        val manifest = fetchManifest()
        val failed = mutableListOf<String>()
        for (id in ids) {
            val entry = manifest.packages[id] ?: run {
                Log.w(TAG, "远端 manifest 缺少包条目：$id（远端清单未配置该模型）")
                failed += id
                continue
            }
            val targetDir = File(File(context.filesDir, "models"), entry.targetDir)
            // Download starts at 0 for every found id, even when the check below finds nothing to
            // do.
            onProgress?.onProgress(id, "download", 0)
            // needsRepair hashes every declared file, so a healthy package costs a full read but
            // no download; it only refreshes the stored version.
            if (!needsRepair(entry, targetDir)) {
                markInstalled(context, id, entry.version)
                continue
            }
            // runCatching turns any throwable escaping ensurePackage into false.
            val installed = runCatching { ensurePackage(context, entry, onProgress) }.getOrDefault(false)
            if (!installed) failed += id
        }
        failed
    }

    /**
     * 按配置保障所需模型包，返回失败的包 id。
     */
    suspend fun ensureForConfig(
        context: Context,
        config: XtSpeechConfig,
        onProgress: ProgressListener? = null,
    ): List<String> = ensurePackages(context, packageIdsFor(config), onProgress)

    /** targetDir 的 .version 低于 entry.version，或任一文件缺失/md5 不符时需要修复 */
    internal fun needsRepair(entry: PackageEntry, targetDir: File): Boolean {
        val ver = File(targetDir, VERSION_FILE)
        // A missing file or unparsable text such as abc reads as 0, which forces a reinstall for
        // any entry version of 1 or more; a file containing 3 with a newline reads as 3.
        val local = if (ver.isFile) ver.readText().trim().toIntOrNull() ?: 0 else 0
        if (local < entry.version) return true
        // any stops at the first missing file or md5 mismatch, so only a fully valid directory is
        // hashed completely.
        return entry.files.any { f ->
            val file = File(targetDir, f.name)
            !file.isFile || !md5Of(file).equals(f.md5, ignoreCase = true)
        }
    }

    /**
     * 维护入口：逐包校验版本与文件，需要时重装。
     * 返回失败的包 id（重装失败或远端缺条目）。
     */
    suspend fun repairPackages(
        context: Context,
        ids: List<String>,
        onProgress: ProgressListener? = null,
    ): List<String> = withContext(Dispatchers.IO) {
        // Same sequence as ensurePackages: progress event, manifest fetch whose failure
        // propagates, then a per-id check with the missing-entry and up-to-date shortcuts.
        onProgress?.onProgress(ids.firstOrNull().orEmpty(), "manifest", 0)
        val manifest = fetchManifest()
        val failed = mutableListOf<String>()
        for (id in ids) {
            val entry = manifest.packages[id] ?: run {
                Log.w(TAG, "远端 manifest 缺少包条目：$id（远端清单未配置该模型）")
                failed += id
                continue
            }
            val targetDir = File(File(context.filesDir, "models"), entry.targetDir)
            onProgress?.onProgress(id, "download", 0)
            if (!needsRepair(entry, targetDir)) {
                markInstalled(context, id, entry.version)  // 顺手登记已装版本
                continue
            }
            // 走与安装相同的流水线重装：重下→整包md5→逐文件校验→原子落位
            val repaired = runCatching { ensurePackage(context, entry, onProgress) }.getOrDefault(false)
            // A false result from ensurePackage, or a throwable caught by runCatching, lists the
            // id as failed.
            if (!repaired) failed += id
        }
        failed
    }

    /**
     * Returns true when the active network uses Wi-Fi transport or is reported unmetered, so an
     * unmetered non-Wi-Fi network also passes. No service, no active network, no capabilities, or
     * any exception gives false.
     */
    fun isWifi(context: Context): Boolean = runCatching {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return@runCatching false
        val net = cm.activeNetwork ?: return@runCatching false
        val caps = cm.getNetworkCapabilities(net) ?: return@runCatching false
        caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || !cm.isActiveNetworkMetered
    }.getOrDefault(false)

    /** 网络诊断信息（供面板展示，解释 wifi 判定为何不通过）。 */
    fun networkDiag(context: Context): String = runCatching {
        // Reports the inputs isWifi uses plus the validated and internet capabilities. Missing
        // capabilities are also shown as activeNetwork=null, and any exception yields the fixed
        // failure text.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return@runCatching "ConnectivityManager不可用"
        val net = cm.activeNetwork ?: return@runCatching "activeNetwork=null"
        val caps = cm.getNetworkCapabilities(net) ?: return@runCatching "activeNetwork=null"
        "wifiTransport=${caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)}" +
            ", metered=${cm.isActiveNetworkMetered}" +
            ", validated=${caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)}" +
            ", internet=${caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)}"
    }.getOrDefault("诊断失败")

    /** 模型目录下的 staging 子目录名。 */
    const val STAGING_DIR = ".staging"
    /** targetDir 下版本标记文件名（内容为 version）；读不到→0→重装。 */
    const val VERSION_FILE = ".version"

    /**
     * In the shown calls, manifest is sent once at 0, download runs from 0 up to 100 when a total
     * is known, and install is sent at 100 only on success.
     */
    fun interface ProgressListener {
        /** phase: "manifest" / "download" / "install" */
        fun onProgress(packageId: String, phase: String, percent: Int)
    }
}
