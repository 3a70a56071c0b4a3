/*
 * Serves form-page debugging commands to the developer tracing API. register installs a factory
 * for this class in formTraceHolder and hooks FormPageManager2 list changes to push the current
 * form list to Tracing.message(). Commands are filtered by matchAPI and dispatched by
 * requestFormInfo. On bad input the handlers return an empty map or false instead of throwing.
 * Pages are addressed by their hashCode ("code") or by pageCode. Protocol files are read from and
 * written to bizUserPath/uiprotocols/<pageCode>.json, and refresh and save finish by rebuilding
 * the open page on the UI thread.
 */
package com.ixrenix.apaas.engine.bizuiengine.debug

import android.util.Log
import com.google.gson.JsonParser
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.engine.bizuiengine.FormPageManager2
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageBaseActivity2
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.persistence.UIForm
import com.ixrenix.apaas.servicese.BizContext
import com.ixrenix.apaas.servicese.Tracing
import com.ixrenix.apaas.servicese.developer.api.FormTraceAPI
import com.ixrenix.apaas.servicese.developer.api.formTraceHolder
import com.ixrenix.apaas.utils.appendPathComponet
import java.io.File

/**
 * 表单接口实现
 */
class FormTraceAPIImpl: FormTraceAPI {

    companion object {
        private const val TAG = "FormTraceAPIImpl"
        /**
         * Must stay in step with the when branches in requestFormInfo. A name listed here but not
         * handled there yields null.
         */
        private val SUPPORTED_COMMANDS = setOf(
            "listForm",
            "getFormVMValue",
            "refreshFormFromServer",
            "getFormProtocol",
            "saveForm"
        )

        /**
         * Calling register again replaces both the holder factory and the single onListChanged
         * callback, which also overwrites any other listener. The push is skipped while
         * Tracing.message() is null.
         */
        fun register() {
            formTraceHolder.set { FormTraceAPIImpl() }
            FormPageManager2.onListChanged = { status, code ->
                Tracing.message()?.apply {
                    updateFormList(currentFormList(), mapOf("code" to code, "status" to status))
                }
            }
        }

        fun currentFormList(): List<Map<String, Any>> {
            // The snapshot is reversed, so [A, B, C] is reported as [C, B, A]. A null title
            // becomes an empty string. "code" is the value that the lookups below compare against
            // params["code"].toString().
            return FormPageManager2.snapshot().reversed().map { page ->
                mapOf(
                    "code" to page.hashCode,
                    "pageTitle" to page.formPage.pageBean.title.orEmpty(),
                    "pageCode" to page.pageCode
                )
            }
        }
    }

    override fun matchAPI(command: String) = command in SUPPORTED_COMMANDS

    /**
     * Null params become an empty map, so every handler's lookup fails quietly. An unsupported
     * command returns null.
     */
    override suspend fun requestFormInfo(command: String, params: Map<String, Any>?): Any? {
        return when (command) {
            "listForm" -> listForm()
            "getFormVMValue" -> getFormVMValue(params ?: emptyMap())
            "refreshFormFromServer" -> refreshFormFromServer(params ?: emptyMap())
            "getFormProtocol" -> getFormProtocol(params ?: emptyMap())
            "saveForm" -> saveForm(params ?: emptyMap())
            else -> null
        }
    }

    /**
     * 列出当前表单列表
     */
    private fun listForm() = currentFormList()

    /**
     * Returns two maps, for example {"navigationParam": {...}, "memoryVM": {"count": "1"}}. When
     * two MemoryVMs share a name, the later one overwrites the earlier. An unknown code yields an
     * empty map.
     */
    private fun getFormVMValue(params: Map<String, Any?>): Map<String, Any> {
        val pageId = params["code"]?.toString() ?: return emptyMap()
        val page = FormPageManager2.findByHashCode(pageId) ?: return emptyMap()
        val navigationParams = page.navigationParams ?: emptyMap<String, String>()
        // 构建可序列化的内存值（不直接返回 MemoryVM 对象）
        val memoryValues = mutableMapOf<String, Any?>()
        page.dataVMSet.readVM { list ->
            list.forEach { vm ->
                if (vm is MemoryVM) {
                    memoryValues[vm.name] = vm.fetchStringValue()
                }
            }
        }
        return mapOf(
            "navigationParam" to navigationParams,
            "memoryVM" to memoryValues
        )
    }

    /**
     * Returns true as soon as the download is started, not when it ends. Failures only reach the
     * log. The page is looked up by pageCode inside the callback, so nothing is reloaded if that
     * page has closed in the meantime.
     */
    private suspend fun refreshFormFromServer(params: Map<String, Any?>): Boolean {
        val pageCode = params["pageCode"]?.toString() ?: return false
        if (pageCode.isEmpty()) return false
        // 从服务器拉取最新协议，随后在主线程重建页面
        UIForm.loadUiProtocol(pageCode) { error ->
                if (error == null) {
                    // 在下载完成后刷新页面（如页面打开着则在 Activity 上重载）
                    reloadFormPageOnUi(FormPageManager2.findPage(pageCode))
                } else {
                    Log.e(TAG, "refreshFormFromServer error: ${error.message}", error)
                }
            }
        return true
    }

    /**
     * 在主线程上重建表单页面：移除当前页面实例并重新加载协议
     */
    private fun reloadFormPageOnUi(page: FormPage2?) {
        // Only pages hosted by FormPageBaseActivity2 are reloaded, and others are ignored. The
        // page is removed from navigation before loadPage runs, and any exception is logged rather
        // than propagated.
        if (page == null) return
        val activity = page.activity
        if (activity is FormPageBaseActivity2) {
            activity.runOnUiThread {
                try {
                    // 移除当前页面实例，随后重新加载页面
                    FormPageNavigation.removeAPage(page)
                    activity.loadPage()

                } catch (e: Exception) {
                    Log.e(TAG, "reload form page error", e)
                }
            }
        }
    }

    private fun getFormProtocol(params: Map<String, Any?>): Any? {
        val hashCode = params["code"]?.toString() ?: return emptyMap<String, Any>()
        // Unlike the other handlers, this one searches the snapshot with findLast, so the last
        // entry wins when several share a hashCode.
        val page = FormPageManager2.snapshot().findLast { it.hashCode == hashCode }
            ?: return emptyMap<String, Any>()

        val formCode = page.pageCode
        // An empty bizUserPath, a missing page or a missing file all give an empty map.
        val userPath = BizContext.bizUserPath.takeIf { it.isNotEmpty() } ?: return emptyMap<String, Any>()
        val uiPath = userPath
            .appendPathComponet("uiprotocols")
            .appendPathComponet("$formCode.json")
        val file = File(uiPath)
        if (!file.exists()) return emptyMap<String, Any>()
        val text = file.readText()
        // 尝试解析为 JSON 对象，若解析失败则直接返回原始文本
        return try {
            // A successful parse returns a Gson JsonElement tree rather than a Map. If parsing
            // throws, the raw file text is returned instead.
            JsonParser.parseString(text)
        } catch (e: Exception) {
            text
        }
    }

    private suspend fun saveForm(params: Map<String, Any?>): Boolean {
        val hashCode = params["code"]?.toString() ?: return false
        val pageCode = params["pageCode"]?.toString() ?: return false
        val json = params["json"]?.toString() ?: return false
        // All three values must be non-empty. The file name comes from the pageCode parameter,
        // which may differ from the page found by hashCode.
        if (hashCode.isEmpty() || pageCode.isEmpty() || json.isEmpty()) return false
        val page = FormPageManager2.findByHashCode(hashCode) ?: return false
        val userPath = BizContext.bizUserPath.takeIf { it.isNotEmpty() } ?: return false
        val uiDirPath = userPath.appendPathComponet("uiprotocols")

        val uiDir = File(uiDirPath)
        // mkdirs also creates missing parent directories, and its result is not checked.
        if (!uiDir.exists()) uiDir.mkdirs()
        val filePath = uiDirPath.appendPathComponet("$pageCode.json")
        val file = File(filePath)
        // Rejects a pageCode that escapes the directory. For example, "../x" resolves outside
        // uiprotocols, so false is returned before anything is written.
        if (!file.canonicalPath.startsWith(uiDir.canonicalPath + File.separator)) return false
        // Replaces the whole file. I/O exceptions propagate to the caller of requestFormInfo.
        file.writeText(json)
        //刷新表单
        reloadFormPageOnUi(page)
        return true
    }


}
