/*
 * Backs a form attachment control: it holds the attachment list as AttachmentValue objects parsed
 * from a JSON array. It lets the user pick files through the system document picker, copies each
 * one into the app cache and uploads it on a background thread. It then writes the list back to
 * JSON for the form and to a page cache. Each item's transferState is 1 while uploading, 0 after
 * success and 2 after a failure, and validation refuses submission while any item is 1 or 2.
 * Upload tasks are kept per item in uploadTasks, so retry, cancel and delete can stop them, and
 * late results for stale tasks are dropped.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.provider.OpenableColumns
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.view.CacheValueInfo
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.view.ValidateResult
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.storageservice.OSSStorageTaskService
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.model.widget.FormAttachmentBean
import com.ixrenix.apaas.widget.activity.BasicActivity
import com.ixrenix.apaas.widget.view.attachment.AttachmentValidator
import com.ixrenix.apaas.widget.view.attachment.AttachmentValue
import com.ixrenix.apaas.widget.view.attachment.FormAttachmentView
import java.io.File
import java.util.Collections
import java.util.IdentityHashMap
import java.util.UUID
import kotlin.collections.distinct
import kotlin.io.copyTo
import kotlin.io.use
import kotlin.math.abs
import kotlin.ranges.coerceAtLeast
import kotlin.text.substringAfterLast
import kotlin.text.toIntOrNull
import kotlin.text.toLongOrNull

/**
 * 附件控件：上传文件 + 数据协议。
 *
 * 自行管理每个附件的上传状态（transferState）。
 */
class FormAttachmentViewModel : FormControlViewModel(), SimpleValueProtocol, ConstraintCheckProtocol {

    override fun clone(): Any = super.clone()

    /**
     * Casts on every access, so the model set through setModel must be a FormAttachmentBean or
     * this throws ClassCastException.
     */
    private val bean: FormAttachmentBean get() = model as FormAttachmentBean

    /** 协议数据：直接存 List<AttachmentValue>，每个元素自己带 transferState/localPath 等上传信息 */
    private var attachments: MutableList<AttachmentValue> = mutableListOf()

    /** 每个附件卡片的上传任务组，移除/重试时取消 */
    private val uploadTasks = Collections.synchronizedMap(IdentityHashMap<AttachmentValue, BizTaskGroup>())

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        // Replaces the whole list with the parsed model value, so any local upload state from
        // earlier items is lost here.
        attachments = parseJsonAttachmentValue(model.value).toMutableList()
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormAttachmentView(context, getMode(), 1, model as ViewBean)
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        val view = formViewBehavior as FormAttachmentView
        view.setTitle(getTitle())
        view.setRequire(isRequired())
        view.setViewObservable(this)
        // The listener routes the view's picker, delete, retry and cancel actions into this view
        // model; readonly state and the first render are applied only after this wiring.
        view.configure(maxNumber(), bean.enableUploadFile, object : FormAttachmentView.ActionListener {
            override fun onSelectSource(galleryOnly: Boolean) = openPicker(galleryOnly)
            override fun onDelete(value: AttachmentValue) = confirmDelete(value)
            override fun onRetry(value: AttachmentValue) = retryUpload(value)
            override fun onCancelUpload(value: AttachmentValue) = cancelUpload(value)
        })
        view.setReadonly(isReadonly())
        updateView()
    }

    // ===== SimpleValueProtocol =====

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // A null value becomes an empty string, which parses to an empty list and so clears all
        // attachments.
        val remote = parseJsonAttachmentValue(value?.toString().orEmpty())
        // The candidate lists are mutable so each matched local object is removed once used; when
        // two remote entries share a key, the second cannot reuse the same local object.
        val localByKey = attachments.groupBy { it.attachmentKey() }
            .mapValues { it.value.toMutableList() }

        // 远端值与本地同一附件匹配时保留本地对象，以延续其上传状态与本地路径
        attachments = remote.map { remoteValue ->
            val candidates = localByKey[remoteValue.attachmentKey()]
            // Only local items that are mid-transfer, failed, or still have a local file are kept.
            // A plain finished item is replaced by the remote object, whose protocol fields are
            // equal anyway.
            val matched = candidates?.firstOrNull { it.sameProtocolValue(remoteValue) && (it.transferState != 0 || !it.localPath.isNullOrEmpty()) }
            matched?.also { candidates?.remove(it) } ?: remoteValue
        }.toMutableList()

        // Only re-renders; no valueWillChange or valueDidChange is fired for an externally set
        // value.
        updateView()
    }

    private fun AttachmentValue.attachmentKey(): String {
        // Null url or date counts as empty, e.g. url "a.pdf" with date "123" gives "a.pdf|123",
        // and with no date gives "a.pdf|".
        return "${url.orEmpty()}|${date.orEmpty()}"
    }

    private fun AttachmentValue.sameProtocolValue(other: AttachmentValue): Boolean {
        // Compares only the protocol fields, so transferState, localPath and transferMessage
        // differences do not stop a match.
        return url == other.url &&
            filename == other.filename &&
            type == other.type &&
            date == other.date &&
            filePath == other.filePath &&
            fileLength == other.fileLength &&
            chunkSize == other.chunkSize &&
            fileSize == other.fileSize &&
            storage == other.storage
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        // An empty list is written as the literal "[]"; otherwise Gson serializes each
        // AttachmentValue by reflection.
        if (attachments.isEmpty()) return "[]"
        return Gson().toJson(attachments)
    }

    /**
     * Each entry is wrapped as {"value": item, "uploadState": n}, the shape setCacheValue detects;
     * a transferState of 3 is stored as 0 and every other state is stored as is.
     */
    override fun fetchPageCacheValue(value: String): String {
        val cache = JsonArray()
        attachments.forEach { item ->
            val wrapper = JsonObject().apply {
                add("value", Gson().toJsonTree(item))
                addProperty("uploadState", if (item.transferState == 3) 0 else item.transferState)
            }
            cache.add(wrapper)
        }
        return Gson().toJson(cache)
    }

    override fun setCacheValue(info: CacheValueInfo?) {
        if (info == null) {
            super.setCacheValue(info)
            return
        }

        val root = try {
            info.value?.takeIf { it.isNotBlank() }?.let { Gson().fromJson(it, JsonArray::class.java) }
        } catch (_: Exception) {
            null
        }

        // The cache format is recognised only by its first element being an object with an object
        // "value"; anything else, including unparsable or blank text, goes to the default handling
        // unchanged.
        val wrappers = root?.firstOrNull()?.takeIf { it is JsonObject }?.asJsonObject
        if (wrappers == null || !wrappers.has("value") || !wrappers["value"].isJsonObject) {
            super.setCacheValue(info)
            return
        }

        val normalizedArray = JsonArray()
        // Unwraps every entry to its "value" so the parent receives a plain attachment array.
        root!!.forEach { normalizedArray.add(it.asJsonObject.getAsJsonObject("value")) }
        super.setCacheValue(CacheValueInfo(info.pageCode, info.ctrlCode, info.keyPath, Gson().toJson(normalizedArray)))

        val cacheDir = activity?.let { File(it.cacheDir, "attachment_upload") }
        val reUploadItems = mutableListOf<AttachmentValue>()
        // Indexes root by each item's position in attachments, so it relies on attachments having
        // been rebuilt from normalizedArray in the same order and length.
        attachments.forEachIndexed { index, item ->
            val cacheInfo = root[index].asJsonObject
            // A cached state of 0 or a missing state restores as 0, and any other state restores
            // as 2, e.g. an upload cached as 1 comes back as failed.
            item.transferState = if ((cacheInfo.get("uploadState")?.asInt ?: 0) == 0) 0 else 2
            // The cache file name is the item's url because acceptSelection stores the generated
            // file name in url.
            val localFile = cacheDir?.let { File(it, item.url.orEmpty()) }
            if (localFile?.exists() == true) {
                item.localPath = localFile.absolutePath
                // Only failed items whose copied file still exists are queued for upload; finished
                // items just regain their localPath.
                if (item.transferState == 2) reUploadItems += item
            } else if (item.transferState == 2) {
                item.transferMessage = "本地文件不存在，请删除后重新选择"
            }
        }

        updateView()
        updateCtrlConstraintCheckResult(null)
        // Uploads start after the view and check result are refreshed; upload itself moves each
        // item back to state 1.
        reUploadItems.forEach { upload(it) }
    }

    override fun getProperty(propertyName: String?): String? {
        // Reads the title from the view, giving null when no FormAttachmentView is attached.
        return if (propertyName == "title") {
            (behavior as? FormAttachmentView)?.titleView?.title
        } else {
            super.getProperty(propertyName)
        }
    }

    override fun setProperty(key: String?, value: String?) {
        // The parent stores the property first; then titlecolor and title are also pushed to the
        // view.
        super.setProperty(key, value)
        when (key) {
            "titlecolor" -> setTitlecolor(value)
            "title" -> setTitle(value)
        }
    }

    override fun setReadonly(readonly: String?) {
        super.setReadonly(readonly)
        (behavior as? FormAttachmentView)?.setReadonly(isReadonly())
    }

    // ===== ConstraintCheckProtocol =====

    override fun ctrlConstraintCheck(context: GetterMixture?): ValidateResult {
        // The generic check runs first; upload checks apply only if it passes, and an in-progress
        // upload is reported before any failed one.
        val result = defaultCtrlConstraintCheck(context)
        if (!result.isTrue) return result
        if (attachments.any { it.transferState == 1 }) {
            return ValidateResult(false, "附件正在上传中，请稍候再提交".translate())
        }
        if (attachments.any { it.transferState == 2 }) {
            return ValidateResult(false, "存在上传失败的附件，请重试或删除后再提交".translate())
        }
        return ValidateResult.right()
    }

    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        behavior?.refreshViewAfterValidate(isLegal, msg)
    }

    // ===== 属性 setter =====

    private fun setTitle(title: String?) {
        (behavior as? FormAttachmentView)?.setTitle(title)
    }

    private fun setTitlecolor(titlecolor: String?) {
        (behavior as? FormAttachmentView)?.setTitlecolor(titlecolor)
    }

    // ===== 数据解析与渲染 =====

    /** 解析附件协议的 JSON 数组，非对象元素忽略，解析失败时返回空列表。 */
    private fun parseJsonAttachmentValue(json: String?): MutableList<AttachmentValue> {
        val attachments = mutableListOf<AttachmentValue>()
        if (json.isNullOrBlank()) return attachments
        try {
            // Gson returns null for the text "null", and that, like malformed JSON, ends in the
            // catch. Items added before an exception are still returned.
            val array = Gson().fromJson(json, JsonArray::class.java)
            array.forEach { element ->
                if (element is JsonObject) attachments.add(AttachmentValue(element))
            }
        } catch (e: Exception) {
            e.printStackTraceAndLog()
        }
        return attachments
    }

    private fun updateView() {
        // The view gets a copy, so later changes to attachments do not change the list it holds.
        behavior?.refresh(FormViewData(attachments.toMutableList()))
    }

    // ===== 选择文件 =====

    private fun openPicker(galleryOnly: Boolean) {
        if (isReadonly()) return
        if (attachments.size >= maxNumber()) {
            toast("最多只能添加${maxNumber()}个附件")
            return
        }
        val context = activity as? BasicActivity
        if (context == null) {
            toast("当前页面不支持选择附件")
            return
        }
        // code.hashCode() % 8000 lies in -7999..7999, so the request code falls in 21000..28999,
        // e.g. hash -12345 gives remainder -4345 and code 25345.
        val requestCode = 21000 + abs(code.hashCode() % 8000)
        // The callback is registered before the picker starts, so the result for this request code
        // has a handler.
        context.addResultCallback(requestCode) { resultCode, data ->
            if (resultCode != Activity.RESULT_OK || data == null) return@addResultCallback
            val uris = mutableListOf<Uri>()
            // A single pick arrives in data.data and a multiple pick in clipData; both are
            // collected and duplicate URIs are removed.
            data.data?.let { uris += it }
            data.clipData?.let { clip ->
                for (i in 0 until clip.itemCount) uris += clip.getItemAt(i).uri
            }
            for (uri in uris.distinct()) {
                // The limit is checked again for each URI because every accepted file increases
                // attachments.size.
                if (attachments.size >= maxNumber()) {
                    toast("已达数量上限（${attachments.size} / ${maxNumber()}）")
                    break
                }
                acceptSelection(uri)
            }
        }
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = if (galleryOnly) "image/*" else "*/*"
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }
        context.startActivityForResult(Intent.createChooser(intent, if (galleryOnly) "从图库选择" else "从文件选择"), requestCode)
    }

    private fun acceptSelection(uri: Uri) {
        val context = activity ?: return
        val meta = queryMeta(context, uri)
        if (meta == null) {
            toast("无法读取所选文件")
            return
        }
        val (name, size) = meta
        // The validator sees the current count and the limits; a non-null result is an error
        // message shown to the user, and the file is not copied.
        val error = AttachmentValidator.validate(name, size, attachments.size, maxNumber(), maxSizeBytes())
        if (error != null) {
            toast(error)
            return
        }
        try {
            val dir = File(context.cacheDir, "attachment_upload").apply { mkdirs() }
            val suffix = AttachmentValidator.extensionOf(name)
            // A random UUID file name keeps the extension, so two picks with the same display name
            // never overwrite each other in the cache directory.
            val targetName = "${UUID.randomUUID()}${if (suffix.isEmpty()) "" else ".$suffix"}"
            val file = File(dir, targetName)
            // A null stream is turned into an exception so it reaches the same toast as a failed
            // copy.
            context.contentResolver.openInputStream(uri)?.use { input ->
                file.outputStream().use { output -> input.copyTo(output) }
            } ?: throw IllegalStateException("openInputStream returned null")

            val item = AttachmentValue().apply {
                filename = name
                type = AttachmentValidator.mimeTypeOf(suffix)
                date = System.currentTimeMillis().toString()
                fileSize = file.length().toString()
                // A blank storage setting falls back to "storage".
                storage = bean.storage.ifBlank { "storage" }
                url = file.name
                localPath = file.absolutePath
                transferState = 1
            }
            // The item is added in upload state 1 and the change is announced before the upload
            // starts, so validation blocks submission right away.
            valueWillChange()
            attachments.add(item)
            updateView()
            valueDidChange(false)
            upload(item)
        } catch (e: Exception) {
            e.printStackTraceAndLog()
            toast("无法读取所选文件")
        }
    }

    // ===== 上传 =====

    private fun upload(item: AttachmentValue) {
        // Items with no local file, such as ones from the remote value, are never uploaded.
        if (item.localPath.isNullOrEmpty()) return
        // Any earlier task for this same object is cancelled. The map is keyed by identity, so
        // equal-looking items keep separate tasks.
        uploadTasks.remove(item)?.cancelAll()
        item.transferState = 1
        item.transferMessage = null
        updateView()
        notifyPageCacheValueChanged()
        val task = BizTaskGroup()
        uploadTasks[item] = task
        Dispatcher.thread {
            try {
                OSSStorageTaskService.uploadFile(
                    task,
                    UploadFileInfo(item.storage, item.date, item.localPath)
                )
                Dispatcher.main {
                    // The result is dropped if the task was replaced by a retry, removed by cancel
                    // or delete, or the item left the list. The remove call also clears the map
                    // entry.
                    if (uploadTasks.remove(item) !== task || !attachments.contains(item)) return@main
                    item.transferState = 0
                    // Only a successful upload fires valueDidChange; a failure just updates the
                    // page cache and the view.
                    valueDidChange(true)
                    updateView()
                }
            } catch (e: Exception) {
                Dispatcher.main {
                    if (uploadTasks.remove(item) !== task || !attachments.contains(item)) return@main
                    item.transferState = 2
                    item.transferMessage = e.message
                    notifyPageCacheValueChanged()
                    updateView()
                }
            }
        }
    }

    private fun retryUpload(item: AttachmentValue) {
        val file = item.localPath?.let { File(it) }
        // Retry needs the copied cache file; without it the user is told to delete and pick again.
        if (file?.exists() != true) {
            toast("本地文件不存在，请删除后重新选择")
            return
        }
        toast("正在重新上传")
        upload(item)
    }

    private fun cancelUpload(item: AttachmentValue) {
        // Removing the task first means a result arriving later fails the stale check in upload.
        uploadTasks.remove(item)?.cancelAll()
        valueWillChange()
        attachments.remove(item)
        // Deletes the cache copy, so this item can no longer be retried or restored from cache.
        item.localPath?.let { File(it).delete() }
        valueDidChange(true)
        updateView()
        toast("已取消上传")
    }

    private fun confirmDelete(item: AttachmentValue) {
        val context = activity ?: return
        val filename = item.filename.orEmpty().ifBlank { "该附件".translate() }
        // The removal runs only after the user confirms in the dialog; it follows the same order
        // as cancelUpload.
        showDeleteDialog(context, filename) {
            uploadTasks.remove(item)?.cancelAll()
            valueWillChange()
            attachments.remove(item)
            item.localPath?.let { File(it).delete() }
            valueDidChange(true)
            updateView()
            toast("附件已删除")
        }
    }

    private fun showDeleteDialog(context: Context, filename: String, onDelete: () -> Unit) {
        val dialog = Dialog(context)
        val density = context.resources.displayMetrics.density
        // Rounds dp to the nearest pixel, e.g. at density 1.5, 5dp gives 7.5 + 0.5 = 8px.
        fun dp(value: Int) = (value * density + 0.5f).toInt()
        fun rounded(color: String, radiusDp: Int) = GradientDrawable().apply {
            setColor(Color.parseColor(color))
            cornerRadius = dp(radiusDp).toFloat()
        }

        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(dp(20), dp(20), dp(20), dp(16))
            background = rounded("#FFFFFF", 14)
        }
        val title = TextView(context).apply {
            text = "删除附件".translate()
            setTextColor(Color.parseColor("#222222"))
            textSize = 18f
            gravity = Gravity.CENTER
            setTypeface(typeface, Typeface.BOLD)
        }
        root.addView(title, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val prefix = "确认删除 ".translate()
        val suffix = "？删除后不可恢复。".translate()
        val message = SpannableString("$prefix「$filename」$suffix")
        // The +1 skips the 「 bracket, so only the file name is made bold.
        val start = prefix.length + 1
        message.setSpan(StyleSpan(Typeface.BOLD), start, start + filename.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val desc = TextView(context).apply {
            text = message
            setTextColor(Color.parseColor("#8C8C8C"))
            textSize = 14f
            gravity = Gravity.CENTER
            setLineSpacing(0f, 1.2f)
        }
        root.addView(desc, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = dp(10)
            bottomMargin = dp(18)
        })

        val actions = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        val cancel = TextView(context).apply {
            text = "取消".translate(); setTextColor(Color.parseColor("#222222")); textSize = 16f; gravity = Gravity.CENTER
            setTypeface(typeface, Typeface.BOLD); background = rounded("#F5F5F5", 10)
            setOnClickListener { dialog.dismiss() }
        }
        actions.addView(cancel, LinearLayout.LayoutParams(0, dp(44), 1f).apply { marginEnd = dp(5) })
        val delete = TextView(context).apply {
            text = "删除".translate(); setTextColor(Color.WHITE); textSize = 16f; gravity = Gravity.CENTER
            setTypeface(typeface, Typeface.BOLD); background = rounded("#D1362E", 10)
            setOnClickListener { dialog.dismiss(); onDelete() }
        }
        actions.addView(delete, LinearLayout.LayoutParams(0, dp(44), 1f).apply { marginStart = dp(5) })
        root.addView(actions, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        dialog.setContentView(root)
        // Touching outside does not close the dialog; only the two buttons dismiss it.
        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            attributes = attributes.apply { dimAmount = 0.35f }
        }
        dialog.show()
        // The window width is set to 280dp after show, and the height wraps the content.
        dialog.window?.setLayout(dp(280), WindowManager.LayoutParams.WRAP_CONTENT)
    }

    /** 查询文件名与字节大小，查不到时分别退回 URI 路径末段与文件描述符长度。 */
    private fun queryMeta(context: Context, uri: Uri): Pair<String, Long>? {
        var name: String? = null
        var size = -1L
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                name = cursor.getString(0)
                // The size is taken only when the SIZE column is not null; otherwise it stays -1
                // for the fallback below.
                if (!cursor.isNull(1)) size = cursor.getLong(1)
            }
        }
        // Falls back to the text after the last '/' of the URI's last path segment when the
        // provider gives no display name.
        if (name.isNullOrBlank()) name = uri.lastPathSegment?.substringAfterLast('/')
        if (size < 0) {
            // If the provider gives no size, the descriptor length is used; if that also fails,
            // the size stays -1.
            context.contentResolver.openAssetFileDescriptor(uri, "r")?.use { size = it.length }
        }
        // Returns null only when no name can be found; a known name with an unknown size still
        // returns a pair.
        return name?.let { it to size }
    }

    // ===== 属性工具 =====

    private fun maxNumber(): Int = bean.maxNumber.toIntOrNull()?.coerceAtLeast(1) ?: 10

    private fun maxSizeBytes(): Long {
        // A non-numeric setting falls back to 20 MB and values below 1 become 1, e.g. "abc" gives
        // 20971520 bytes and "0" gives 1048576.
        val mb = bean.maxSize.toLongOrNull()?.coerceAtLeast(1) ?: 20L
        return mb * 1024 * 1024
    }

    private fun toast(message: String) {
        // Messages are translated before display, and nothing is shown when there is no activity.
        activity?.let { Toast.makeText(it, message.translate(), Toast.LENGTH_SHORT).show() }
    }
}
