/*
 * Gathers a page's eligible photo controls for consecutive shooting and reports them as JSON, as a
 * mixin for form view models. Every public entry point casts the receiver to FormViewModel and
 * reaches the page through its formViewModelCallback, and returns an empty or false result when
 * either is missing. withPhotoViewModels reads the page's DataVM array under readVM.
 * collectPhotoViewModels walks top-level photos, section lists, array containers and photo groups,
 * and tryAddPhoto filters each candidate into a ConsecutivePhotoEntry. findParentUntil decides
 * whether an ancestor blocks a photo, and the page-level gate combines continuePhoto, the page
 * status and, in isContinuePhotoConfigOn, a stored user switch.
 */
package com.ixrenix.apaas.vm.protocol

import android.text.TextUtils
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.vm.DataVM
import com.ixrenix.apaas.base.component.vm.firstMemoryVM
import com.ixrenix.apaas.engine.bizuiengine.category.PageDataVMSet
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.SPUtils
import com.ixrenix.apaas.vm.model.widget.FormPhotoBean
import com.ixrenix.apaas.vm.viewmodel.FormArrayMiddlewareViewModel
import com.ixrenix.apaas.vm.viewmodel.FormPhotoGroupViewModel
import com.ixrenix.apaas.vm.viewmodel.FormPhotoViewModel
import com.ixrenix.apaas.vm.viewmodel.FormSectionListViewModel
import org.json.JSONObject

interface ContinueControlProtocol {
    /**
     * 从 PageDataVM 中遍历所有 FormPhotoViewModel，并用 [block] 一次性处理
     *
     * @param requiredOnly 仅必填时的收口：true=只保留必填照片，false=收集全部
     *                     （setOnPageOnLoadComplete / getConsecutiveData 传 enableshowrequiredonly && requiredViewStatus，
     *                      isContinuePhoto 传 false）
     */
    private fun <T> withPhotoViewModels(
        requiredOnly: Boolean,
        block: (List<ConsecutivePhotoEntry>) -> T
    ): T? {
        // Returns null instead of an empty result when the receiver, its callback or the
        // PageDataVMSet is missing. isContinuePhoto maps that null to false, and
        // setOnPageOnLoadComplete then never calls its handler.
        val viewModel = this as? FormViewModel ?: return null
        val callback = viewModel.formViewModelCallback ?: return null
        val pageDataVM = callback.getPageDataVMSet() as? PageDataVMSet ?: return null
        // The block runs inside readVM, so both collecting and the caller's use of the list happen
        // within that read, and the block's return value is passed straight back.
        return pageDataVM.readVM { dataVms ->
            block(collectPhotoViewModels(dataVms, requiredOnly))
        }
    }

    /**
     * 收集所有扁平工作池中的照片 ViewModel（含必填过滤）
     */
    private fun collectPhotoViewModels(dataVms: Array<DataVM>, requiredOnly: Boolean): List<ConsecutivePhotoEntry> {
        // Entries follow the order of dataVms, then of rows, then of groups and slots within a
        // photo group.
        val result = mutableListOf<ConsecutivePhotoEntry>()
        // Each DataVM is tried against four separate casts. The array-container branch excludes
        // FormSectionListViewModel, so section lists are handled only by their own branch.
        // Top-level photos get listIndex 0 and isInsideArray false, while row photos carry their
        // row index.
        dataVms.forEach {
            (it as? FormViewModel)?.takeIf { fvm -> fvm.type == "photo" && fvm !is FormPhotoGroupViewModel && fvm.parentModel !is FormPhotoGroupViewModel }?.let { photo ->
                tryAddPhoto(photo as FormPhotoViewModel, requiredOnly, findParentUntil(photo) == null, result, 0, false)
            }
            (it as? FormSectionListViewModel)?.takeIf { fvm -> !fvm.isHidden }?.totalRowVMs?.forEachIndexed { index, totalRowList ->
                totalRowList.rowVMs.forEach { rowVM ->
                    (rowVM as? FormPhotoViewModel)?.let { photoInArrayContainer ->
                        tryAddPhoto(photoInArrayContainer, requiredOnly, findParentUntil(rowVM) == null, result, index, true)
                    }
                }
            }
            (it as? FormArrayMiddlewareViewModel)?.takeIf { fvm -> !fvm.isHidden && fvm !is FormSectionListViewModel }?.totalRowVMs?.forEachIndexed { index, totalRowList ->
                totalRowList.rowVMs.forEach { rowVM ->
                    // photo_group 微型容器：展开其 groupsItemViewModels
                    (rowVM as? FormPhotoGroupViewModel)?.takeIf { fvm -> !fvm.isHidden }?.let { photoGroup ->
                        val groupPrefix = photoGroup.title?.takeIf { t -> t.isNotBlank() }
                        // Group names are one-based while groupIndex stays zero-based. With title
                        // "Shelf", gIdx 1 gives "Shelf·第2组", and a blank or null title gives just
                        // "第2组".
                        photoGroup.getGroupsItemViewModels().forEachIndexed { gIdx, group ->
                            val groupNum = gIdx + 1
                            val gName = if (groupPrefix != null) "${groupPrefix}·第${groupNum}组" else "第${groupNum}组"
                            // Group items skip the type and parent-group checks used for single
                            // rows. tryAddPhoto still rejects wrong type, readonly or hidden
                            // items, and isInsideArray true lifts the behavior requirement.
                            group.forEachIndexed { sIdx, item ->
                                tryAddPhoto(item, requiredOnly, findParentUntil(item) == null, result, index, true, gIdx, gName, sIdx, photoGroup.id, photoGroup.isFreePhotoMode)
                            }
                        }
                    }
                    // 单张照片（排除 photo_group 自身及其组内子项）
                    (rowVM as? FormPhotoViewModel)?.takeIf { it !is FormPhotoGroupViewModel && it.parentModel !is FormPhotoGroupViewModel }?.let { photoInArrayContainer ->
                        tryAddPhoto(photoInArrayContainer, requiredOnly, findParentUntil(rowVM) == null, result, index, true)
                    }
                }
            }
            // photo_group 顶级容器（不在 array-container 中时）
            (it as? FormPhotoGroupViewModel)?.takeIf { fvm -> !fvm.isHidden }?.let { photoGroup ->
                val pgPrefix = photoGroup.title?.takeIf { t -> t.isNotBlank() }
                // Top-level groups are not inside a list row, so every entry gets listIndex 0
                // while still being marked isInsideArray true.
                photoGroup.getGroupsItemViewModels().forEachIndexed { gIdx, group ->
                    val groupNum = gIdx + 1
                    val gName = if (pgPrefix != null) "${pgPrefix}·第${groupNum}组" else "第${groupNum}组"
                    group.forEachIndexed { sIdx, item ->
                        tryAddPhoto(item, requiredOnly, findParentUntil(item) == null, result, 0, true, gIdx, gName, sIdx, photoGroup.id, photoGroup.isFreePhotoMode)
                    }
                }
            }
        }
        return result
    }

    /**
     * 在 collectPhotoViewModels 内部使用，集中处理"是否符合收集条件"判断
     *
     * @param requiredOnly 是否仅收集必填照片
     */
    private fun tryAddPhoto(
        photo: FormPhotoViewModel,
        requiredOnly: Boolean,
        noBlockingParent: Boolean,
        out: MutableList<ConsecutivePhotoEntry>,
        listIndex: Int,
        isInsideArray: Boolean,
        groupIndex: Int = -1,
        groupName: String = "",
        slotIndex: Int = -1,
        groupVMId: String = "",
        groupFreeMode: Boolean = false
    ) {
        // Checks run in order and each failing one drops the photo silently. Outside arrays a
        // photo also needs a non-null behavior, but array and group entries skip that check.
        if (photo.type != "photo" || photo.isReadonly || photo.isHidden) return
        if ((!isInsideArray) && photo.behavior == null) return
        // noBlockingParent is computed by each caller as findParentUntil(...) == null.
        if (!noBlockingParent) return
        if (requiredOnly && !photo.isRequired) return
        // 跳过 source == "1" 的照片控件
        val photoControlBean = photo.controlBean as? FormPhotoBean
        // A missing bean or source becomes "", so such photos are kept.
        val source = photoControlBean?.source ?: ""
        if (source == "1") return
        // For non-group entries the defaults stay at -1 and "". buildConsecutiveEntry uses
        // groupIndex >= 0 to tell group entries apart.
        out.add(ConsecutivePhotoEntry(photo, listIndex, isInsideArray, groupIndex, groupName, slotIndex, groupVMId, groupFreeMode))
    }

    /**
     * Registers a load-complete callback for this control only when no ancestor blocks it and its
     * code is among the collectable photos.
     */
    fun setOnPageOnLoadComplete(completionCallback: EventCompletionCallback) {
        val viewModel = this as? FormViewModel ?: return
        val formViewModelCallback = viewModel.formViewModelCallback ?: return
        // 只读或隐藏、且被父级阻断的 photo 不注册回调
        if (viewModel.type == "photo" && (viewModel.isReadonly || viewModel.isHidden) && findParentUntil(viewModel) != null) {
            return
        }
        // Any blocking ancestor stops registration, hidden or not.
        val visibleParent = findParentUntil(viewModel)
        if (visibleParent != null) {
            return
        }
        // isContinuePhoto also applies the page gate and the stored user switch, which the later
        // startImmediately check does not re-read.
        if (!isContinuePhoto(viewModel.code)) {
            return
        }
        val pageBean = formViewModelCallback.getPageBean()
        formViewModelCallback.onLoadComplete {
            val pageDataVM = formViewModelCallback.getPageDataVMSet() as? PageDataVMSet
            // A missing status defaults to "2", which is one of the two values accepted below.
            val pageStatus = pageDataVM?.readVM {
                firstMemoryVM(it, "__pagestatus")?.fetchStringValue()
            } ?: "2"
            val startImmediately =
                pageBean?.continuePhoto == "1" && (pageStatus == "2" || pageStatus == "1")
            // Required-only filtering needs both the page flag and the callback's current
            // requiredViewStatus.
            val requiredOnly = pageBean?.enableshowrequiredonly == true && formViewModelCallback.requiredViewStatus
            if (startImmediately) {
                // The handler gets true if any entry holds a non-empty value and false if none do
                // or the list is empty. If startImmediately is false, the handler is never called.
                withPhotoViewModels(requiredOnly) { filtered ->
                    var hasContent = false
                    filtered.forEach { entry ->
                        val photoVM = entry.photo
                        // Entries that do not implement SimpleValueProtocol count as empty.
                        // return@forEach only moves to the next item, and once hasContent is true
                        // it stays true.
                        if (photoVM is SimpleValueProtocol) {
                            val stringValue = photoVM.fetchValue(null)
                            if (stringValue?.isNotEmpty() == true) {
                                hasContent = true
                                return@forEach
                            }
                        }
                    }
                    completionCallback.handler(hasContent)
                }
            }
        }
    }

    /**
     * Returns "" when the receiver or callback is missing. When the page gate fails it returns
     * "[]", the JSON of the empty list.
     */
    fun getConsecutiveData(): String {
        val viewModel = this as? FormViewModel ?: return ""
        val formViewModelCallback = viewModel.formViewModelCallback ?: return ""
        val consecutiveData = mutableListOf<Map<String, Any?>>()
        val pageBean = formViewModelCallback.getPageBean()
        val pageDataVM = formViewModelCallback.getPageDataVMSet() as? PageDataVMSet
        val pageStatus = pageDataVM?.readVM {
            firstMemoryVM(it, "__pagestatus")?.fetchStringValue()
        } ?: "2"
        val requiredOnly = pageBean?.enableshowrequiredonly == true && formViewModelCallback.requiredViewStatus
        if (pageBean?.continuePhoto == "1" && (pageStatus == "2" || pageStatus == "1")) {
            withPhotoViewModels(requiredOnly) { filtered ->
                filtered.forEach {
                    // Each entry is registered before its map is built, in list order.
                    it.photo.ensureConsecutiveRegistered()
                    val entry = buildConsecutiveEntry(it)
                    consecutiveData.add(entry)
                }
            }
        }
        val result = Gson().toJson(consecutiveData)
        return result
    }

    private fun buildConsecutiveEntry(entry: ConsecutivePhotoEntry): Map<String, Any?> {
        val photoVm = entry.photo
        val entryMap = mutableMapOf<String, Any?>()
        val identifiable = photoVm as? Identifiable
        val controlBean = if (entry.isInsideArray) {
            // A Gson round trip makes a new FormPhotoBean, so setting the title and maxNumber here
            // leaves the view model's own model unchanged. The fallback cast requires getModel()
            // to be a FormPhotoBean.
            Gson().fromJson(Gson().toJson(photoVm.getModel()), FormPhotoBean::class.java).apply {
                // In free mode the title becomes the group name, for example "Shelf·第2组", instead
                // of the photo's own title.
                setViewBeanTitle(if (entry.groupFreeMode) entry.groupName else photoVm.title)
                maxNumber = photoVm.maxNumber ?: (photoVm.getModel() as FormPhotoBean).maxNumber
            }
        } else {
            photoVm.controlBean
        }
        // For entries outside arrays the existing controlBean is used as is. A null bean throws
        // NullPointerException at this line.
        entryMap["controlBean"] = controlBean!!
        val valueProtocol = photoVm as? SimpleValueProtocol
        if (valueProtocol != null) {
            // A null value is stored as "", so the key is present for every SimpleValueProtocol
            // photo.
            entryMap["value"] = valueProtocol.fetchValue(null) ?: ""
        }
        if (identifiable != null) {
            entryMap["identifier"] = identifiable.id
        }
        entryMap["listIndex"] = entry.listIndex
        // photo_group 连拍：附加组索引、组名、slot位置和分组VM标识
        if (entry.groupIndex >= 0) {
            entryMap["groupIndex"] = entry.groupIndex
            entryMap["groupName"] = entry.groupName
            entryMap["slotIndex"] = entry.slotIndex
            entryMap["groupVMId"] = entry.groupVMId
            if (entry.groupFreeMode) entryMap["freeMode"] = true
        }
        return entryMap
    }

    /**
     * 向上遍历父级（FormViewModel.getParentModel），返回第一个隐藏、popview、filter，
     * 或 functioncode 未被当前用户授权的 tabboardcontent 父级；不存在则返回 null。
     */
    fun findParentUntil(start: FormViewModel): FormViewModel? {
        // The walk starts at the parent, so start itself is never tested. It returns the nearest
        // blocking ancestor.
        var current: FormViewModel? = start.parentModel
        while (current != null) {
            // 父级隐藏，或为 popview / filter
            if (current.isHidden || current.type == "popview" || current.type == "filter") return current
            // tabboardcontent 且 functioncode 未被用户授权
            if (current.type == "tabboardcontent") {
                // A tabboardcontent ancestor blocks only when its functioncode is non-empty and
                // missing from the user's codes.
                val functionCode = extractFunctionCode(current)
                if (checkFunctionCode(functionCode)) {
                    return current
                }
            }
            current = current.parentModel
        }
        return null
    }

    /**
     * 从控件 controlBean 序列化后的 JSON 中提取 functioncode 字段，失败时返回空串
     */
    private fun extractFunctionCode(viewModel: FormViewModel): String {
        try {
            // TABBOARD_GSON skips subViewModels fields, so the child tree is not serialized. Any
            // serialization or parse failure falls through and returns "".
            val cacheBeanJsonData = TABBOARD_GSON.toJson(viewModel.controlBean)
            val cacheBeanJsonObject = JSONObject(cacheBeanJsonData)
            if (cacheBeanJsonObject.has("functioncode")) {
                val functioncode = cacheBeanJsonObject.optString("functioncode")
                return functioncode
            }
        } catch (e: Exception) {
        }
        return ""
    }

    /**
     * 返回 true  = functioncode 非空且不在当前用户的 functionCodes 中
     * 返回 false = 不影响可见性判断
     */
    private fun checkFunctionCode(functionCode: String): Boolean {
        // An empty code, a null account or null functionCodes never blocks. Code "A" against
        // functionCodes ["B"] returns true, which means blocked.
        if (TextUtils.isEmpty(functionCode)) return false

        val accountInfo = UserInfo.accountInfo
        if (accountInfo?.functionCodes != null) {
            return !accountInfo.functionCodes!!.contains(functionCode)
        }
        return false
    }

    fun getContinuePhotoSetting(): String {
        val formViewModel = this as? FormViewModel ?: return ""
        val formViewModelCallback = formViewModel.formViewModelCallback ?: return ""
        val pageBean = formViewModelCallback.getPageBean()
        // Produces a JSON object with keys continuePhoto, continuePhotoSetting and title, in
        // insertion order, and missing values become "". With no pageBean the result is
        // {"continuePhoto":"","continuePhotoSetting":"","title":""}.
        val result = mutableMapOf<String, Any>()
        val continuePhoto = pageBean?.continuePhoto ?: ""
        result["continuePhoto"] = continuePhoto
        val continuePhotoSetting = pageBean?.continuePhotoSetting
        result["continuePhotoSetting"] = if (pageBean == null || continuePhotoSetting == null) {
            ""
        } else {
            continuePhotoSetting
        }
        result["title"] = pageBean?.title ?: ""
        return Gson().toJson(result)
    }

    /**
     * 仅判断连拍基础条件（连拍开关 / 用户设置 / 页面状态 / hostVM），不涉及照片类型枚举
     */
    fun isContinuePhotoConfigOn(): Boolean {
        val viewModel = this as? FormViewModel ?: return false
        val formViewModelCallback = viewModel.formViewModelCallback ?: return false
        try {
            val pageBean = formViewModelCallback.getPageBean() ?: return false
            // Read from the "default" preferences with default true, so an unset switch counts as
            // on.
            val userSetting = SPUtils.getBoolean(
                ApplicationContext.getContext(),
                "default",
                "user_enable_appcamera_continue", true
            )
            val pageDataVM = formViewModelCallback.getPageDataVMSet() as? PageDataVMSet
            val pageStatus = pageDataVM?.readVM {
                firstMemoryVM(it, "__pagestatus")?.fetchStringValue()
            } ?: "2"
            // All three conditions must hold: continuePhoto "1", the user switch on, and page
            // status "2" or "1". Any exception is printed and yields false.
            val loadConfig = pageBean.continuePhoto == "1"
            val isPageModify =
                loadConfig && userSetting && (pageStatus == "2" || pageStatus == "1")
            return isPageModify
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * A hidden receiver returns false before any page lookup is made.
     */
    fun isContinuePhoto(viewCode: String): Boolean {
        val viewModel = this as? FormViewModel ?: return false
        // 判断页面是否有可继续录入照片
        if (viewModel.isHidden) {
            return false
        }
        try {
            if (!isContinuePhotoConfigOn()) return false
            // Passes requiredOnly false, so matching is done against all eligible photos even when
            // the page shows only required ones. A match on viewCode against the model code
            // returns true.
            val found = withPhotoViewModels(false) { filtered ->
                var canContinue = false
                filtered.forEach {
                    if (it.photo.getModel().code == viewCode) {
                        canContinue = true
                        return@forEach
                    }
                }
                canContinue
            } ?: false
            return found
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    companion object {
        /**
         * A shared instance that drops every field named subViewModels, in any class, and skips no
         * whole class.
         */
        internal val TABBOARD_GSON = GsonBuilder()
            .setExclusionStrategies(object : ExclusionStrategy {
                override fun shouldSkipField(f: FieldAttributes): Boolean = "subViewModels" == f.name
                override fun shouldSkipClass(clazz: Class<*>): Boolean = false
            })
            .create()
    }
}
