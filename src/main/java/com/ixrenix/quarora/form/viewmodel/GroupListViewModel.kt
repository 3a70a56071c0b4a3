/*
 * A list control shows visit records grouped by visitor and date, and opens a page for any item
 * the user taps. setModel reads the link table and the paging flag before initView builds the
 * GroupListView. viewWillDisplay, pull-to-refresh and load-more all run the "onload" event, and
 * the engine hands the result back through updateValue, which turns raw maps into VisitRecord
 * groups and either replaces or extends the list. A tap first tries the step configuration stored
 * in the offline pl_visitworkstep table, then falls back to link lookups or a form-id query.
 */
package com.ixrenix.quarora.form.viewmodel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.ixrenix.apaas.android.lightform.LightFormActivity
import com.ixrenix.apaas.android.visitflow.activity.VisitSkipReviewActivity
import com.ixrenix.apaas.android.visitflow.bean.VisitStoreDetailPageBean
import com.ixrenix.apaas.android.visitflow.model.VisitWorkStepModel
import com.ixrenix.apaas.android.visitflow.model.WorkRecordModel
import com.ixrenix.apaas.android.visitflow.spu.VisitSProductFormActivity
import com.ixrenix.apaas.android.visitflow.spu.putVisitContentId
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.viewmodel.PagingModel
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.category.PageProbeManager
import com.ixrenix.apaas.engine.bizuiengine.category.startActivity
import com.ixrenix.apaas.engine.bizuiengine.exception.PageNotFoundException
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.persistence.OfflineData
import com.ixrenix.apaas.engine.util.DateUtil
import com.ixrenix.apaas.servicese.exceptioninteraction.showExceptionAlert
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.smart.widget.spu.utils.putDataCode
import com.ixrenix.smart.widget.spu.utils.putPageCode
import com.ixrenix.smart.widget.spu.utils.putTitle
import com.ixrenix.smartsfa.R
import com.ixrenix.quarora.form.model.GroupListBean
import com.ixrenix.quarora.grouplist.bean.VisitItemRecord
import com.ixrenix.quarora.grouplist.bean.VisitRecord
import com.ixrenix.quarora.grouplist.view.GroupListView
import com.ixrenix.quarora.grouplist.view.VisitItemView
import com.ixrenix.quarora.util.ApaasUtils

/**
 *分组列表
 */
class GroupListViewModel : FormControlViewModel(), ComplexValueProtocol,
    GroupListView.OnRequireListener, VisitItemView.OnVisitItemClickListener {

    //是否需要刷新
    private var canRefresh = false
    /**
     * Entries from the bean, each matched by its "visitcontent" value in findTargetForm and
     * findPageStatus. It stays null until setModel runs, and both lookups then find nothing.
     */
    private var link: List<Map<String, String>>? = null

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        // The model must be a GroupListBean or the cast throws. A pageable of "0" in any letter
        // case turns paging off, and any other value, null included, leaves it on. Example: "0"
        // gives false, while "1" or null gives true.
        val groupListBean = model as GroupListBean
        this.link = groupListBean.link
        //默认是可以刷新的
        canRefresh = (!"0".equals(groupListBean.pageable, ignoreCase = true))
    }

    /**
     * setModel must run first because canRefresh is fixed here. This view model is passed twice,
     * as the require listener and as the item click listener.
     */
    override fun initView(context: Context): FormViewBehavior<*> {
        return GroupListView(context, this, this, canRefresh)
    }

    /**
     * The first page loads only on the first display. Later loads come from onRefresh and
     * onLoadMore.
     */
    override fun viewWillDisplay() {
        if (isViewDisplay) return
        execLoadData2(0)
    }

    /**
     * Nothing happens if the view is gone, the setter has no key name, or the value under that key
     * is absent. With no paging model the whole list is replaced and load-more is turned off. Page
     * index 0 also replaces the list. Any other index appends, for example page 2 with a page size
     * of 20.
     */
    override fun updateValue(value: UpdateValue, setterMixture: SetterMixture?) {
        val viewBehavior = behavior ?: return
        val keyName = setterMixture?.keyName ?: return

        // Unchecked cast: the value is expected to be a list of maps, one per group.
        val modelValue = value.fetchMetaValue(keyName) as List<Map<String, Any?>>? ?: return
        val pageingModel = value.pagingModel
        val recordlist: MutableList<VisitRecord> = handlerModelValue(modelValue)

        when {
            pageingModel == null -> {// 非分页
                viewBehavior.refresh(FormViewData(recordlist))
                if (viewBehavior is GroupListView) {
                    viewBehavior.setEnableLoadMore(false)
                }
            }
            pageingModel.pageIndex == 0 -> viewBehavior.refresh(FormViewData(recordlist))
            else -> {
                // Appending is only reached through paging, which only a GroupListView supports,
                // so the cast expects that view.
                viewBehavior as GroupListView
                viewBehavior.append(FormViewData(recordlist), pageingModel.pageSize)
            }
        }
    }

    /**
     * Each item's missing string fields become "" rather than null. The visit time is formatted as
     * "yyyy-MM-dd HH:mm". The list must not be null because of the !!, and an empty list yields an
     * empty result.
     */
    private fun parseRecords(recordlist: List<Map<String, String>>?): MutableList<VisitItemRecord> {
        val records = mutableListOf<VisitItemRecord>()
        if (recordlist!!.isEmpty()) {
            return records
        }
        for (i in recordlist.indices) {
            val record = recordlist[i]
            val visitItemRecord = VisitItemRecord()
            visitItemRecord.visitTime = DateUtil.paseStamp2Date(record["visittime"], "yyyy-MM-dd HH:mm")
            visitItemRecord.visitContent = if (record["visitcontent"] != null) record["visitcontent"] else ""
            visitItemRecord.recordId = if (record["recordid"] != null) record["recordid"] else ""
            visitItemRecord.visitContentId = if (record["visitcontentid"] != null) record["visitcontentid"] else ""
            visitItemRecord.customerType = if (record["customertype"] != null) record["customertype"] else ""

            //工作实例id
            visitItemRecord.workid = if (record["workid"] != null) record["workid"] else ""
            //步骤id
            visitItemRecord.stepid = if (record["stepid"] != null) record["stepid"] else ""
            //业务单据号
            visitItemRecord.casecode = if (record["casecode"] != null) record["casecode"] else ""
            //拜访状态
            visitItemRecord.visitstatus = if (record["visitstatus"] != null) record["visitstatus"] else ""
            //拜访跳过原因
            visitItemRecord.skipreason = if (record["skipreason"] != null) record["skipreason"] else ""

            visitItemRecord.customerid = if (record["customerid"] != null) record["customerid"] else ""
            records.add(visitItemRecord)
        }
        return records
    }

    /**
     * Each map becomes one group. The record date is formatted as "yyyy-MM-dd" and the duration is
     * taken as given. Every group must carry a "recordlst" list, because the non-null cast throws
     * when it is missing.
     */
    private fun handlerModelValue(modelValues: List<Map<String, Any?>>): MutableList<VisitRecord> {
        val records = mutableListOf<VisitRecord>()
        if (modelValues.isEmpty()) {
            return records
        }
        for (i in modelValues.indices) {// 每一个组
            val recordMap = modelValues[i]
            val record = VisitRecord()
            //拜访人
            record.userName = recordMap["userid__orgname"] as String?
            record.visitData = DateUtil.paseStamp2Date(recordMap["recorddate"] as String?, "yyyy-MM-dd")
            record.visitItemRecords = parseRecords(recordMap["recordlst"] as List<Map<String, String>>)
            //拜访时长
            record.timeLength = recordMap["timelength"] as String?

            val customerid = recordMap["customerid"] as String?
            val subRecords = parseRecords(recordMap["recordlst"] as List<Map<String, String>>)
            // The group-level customerid replaces the per-item value read in parseRecords, even
            // when the group value is null.
            subRecords.forEach { it.customerid = customerid }
            // These parsed items, now carrying the group's customerid, are the ones the group
            // keeps.
            record.visitItemRecords = subRecords

            records.add(record)
        }
        return records
    }

    /**
     * The load is skipped when no "onload" handler is configured. With paging on, the requested
     * page index goes to the event as a MemoryVM stored under PagingModel.name.
     */
    private fun execLoadData2(pageIndex: Int) {
        val eventTriggerBean = getEvent("onload")
        if (eventTriggerBean?.handler.isNullOrEmpty()) {
            return
        }
        val memoryVMList = mutableListOf<MemoryVM>()

        // 分页
        if (canRefresh) {
            val pagingModel = PagingModel(pageIndex, 0).toHashMap()
            memoryVMList.add(MemoryVM(PagingModel.name, pagingModel))
        }
        // The callback stops the header refresh animation whatever the result is. It does nothing
        // if the view has been released.
        execOnLoad2(memoryVMList, object : EventCompletionCallback {
            override fun handler(result: Boolean) {
                behavior ?: return

                (behavior as GroupListView).headerEndRefresh()
            }
        })
    }

    /**
     * A refresh always reloads page 0, so updateValue replaces the list.
     */
    override fun onRefresh() { execLoadData2(0) }
    /**
     * The page index comes from the view, and any nonzero index makes updateValue append.
     */
    override fun onLoadMore(pageIndex: Int) { execLoadData2(pageIndex) }
    /**
     * All fields of the matching link entry go into __linkparam first, and the item's own fields
     * then overwrite the same keys. collectionid repeats visitContentId, and isvisit and
     * __pagestatus are fixed at "1" and "3". When workid and stepid are both set, the step
     * configuration is checked in this order: skipped, light form, then SProduct form. If none of
     * these applies, the form lookup below is used.
     */
    override fun onVisitItemClick(visitItemRecord: VisitItemRecord) {
        val params = hashMapOf<String, Any?>()
        val linkParames = hashMapOf<String, Any?>()
        linkParames.putAll(findPageStatus(visitItemRecord.visitContent))
        linkParames["recordid"] = visitItemRecord.recordId
        linkParames["visitcontent"] = visitItemRecord.visitContent
        linkParames["visitcontentid"] = visitItemRecord.visitContentId
        linkParames["collectionid"] = visitItemRecord.visitContentId
        linkParames["workid"] = visitItemRecord.workid
        linkParames["stepid"] = visitItemRecord.stepid
        linkParames["casecode"] = visitItemRecord.casecode
        linkParames["visitstatus"] = visitItemRecord.visitstatus
        linkParames["skipreason"] = visitItemRecord.skipreason
        linkParames["visittime"] = visitItemRecord.visitTime
        linkParames["customerid"] = visitItemRecord.customerid
        linkParames["isvisit"] = "1"
        linkParames["__pagestatus"] = "3"
        params["__linkparam"] = linkParames

        // This is null when there is no callback or when its probe manager is not a
        // PageProbeManager. It is passed to every activity start below.
        val groupInfo = (getFormViewModelCallback()?.pageProbeManager as? PageProbeManager)?.groupInfo

        //有workid和stepid时优先按步骤配置打开
        if (!(visitItemRecord.workid.isNullOrEmpty() || visitItemRecord.stepid.isNullOrEmpty())) {
            val stepModel = getStepModel(visitItemRecord.workid!!, visitItemRecord.stepid!!)
            if (stepModel != null) {
                // A skipped visit opens only the skip-reason screen, before any form type is
                // checked.
                if (visitItemRecord.visitstatus.equals(WorkRecordModel.VisitStatusType.SKIP.value)) {
                    //跳过逻辑查看原因
                    val activity = this.activity ?: return
                    val clz = Class.forName(VisitSkipReviewActivity::class.java.name)
                    val intent = Intent(activity, clz)
                    intent.putExtra("skip", visitItemRecord.skipreason)
                    activity.startActivity(intent, groupInfo)
                    return
                }
                // A light form opens the first uimap entry read-only, so it expects at least one
                // entry.
                if (stepModel.isLightForm()) {
                    val activity = this.activity ?: return
                    val intent = Intent(activity, LightFormActivity::class.java)
                    intent.putExtra("PAGE_CODE", stepModel.uimap[0].code)
                    intent.putExtra("TITLE", stepModel.uimap[0].title)
                    intent.putExtra("PAGE_TYPE", "VIEW")
                    intent.putExtra("VISITCONTENTID", visitItemRecord.visitContentId)
                    intent.putExtra("IS_READONLY", true)
                    activity.startActivity(intent, groupInfo)
                    return
                }
                // Only the first VIEW entry is opened, and the return leaves onVisitItemClick. An
                // SProduct step without a VIEW entry opens nothing.
                if (stepModel.isSProductForm()) {
                    val activity = this.activity ?: return
                    stepModel.uimap.forEach {
                        if (it.key != VisitWorkStepModel.UIMap.KeyType.VIEW) {
                            return@forEach
                        }
                        val intent = Intent(activity, VisitSProductFormActivity::class.java)
                        intent.putPageCode(it.code)
                        intent.putDataCode(it.dataCode)
                        intent.putTitle(it.title)
                        intent.putVisitContentId(visitItemRecord.visitContentId)
                        activity.startActivity(intent, groupInfo)
                        return
                    }
                    return
                }
            }
        }

        //查找要打开的表单
        var targetFormId: String
        // Without workid or stepid, the target comes from the link whose visitcontent matches. The
        // pair "100"/"100" takes the page from the store detail bean and returns if the page bean
        // is of another type. Status "4" shows the skip reason instead. Otherwise the VIEW page of
        // the step is queried.
        if (visitItemRecord.workid.isNullOrEmpty() || visitItemRecord.stepid.isNullOrEmpty()) {
            targetFormId = findTargetForm(visitItemRecord.visitContent)
        } else {
            if (visitItemRecord.workid == "100" && visitItemRecord.stepid == "100") { //进入拜访补充页面，页面取自门店详情
                val storeDetailPageBean = getFormViewModelCallback()?.getPageBean() as? VisitStoreDetailPageBean ?: return
                targetFormId = storeDetailPageBean.storeDetailBean.missVisitPage
            } else {
                // 拜访状态 4 为跳过
                if (visitItemRecord.visitstatus == "4") {
                    val activity = getFormViewModelCallback()?.getActivity() ?: return
                    try {
                        // 跳过原因
                        val clz = Class.forName(VisitSkipReviewActivity::class.java.name)
                        val intent = Intent(activity, clz)
                        intent.putExtra("skip", visitItemRecord.skipreason)
                        activity.startActivity(intent, groupInfo)
                    } catch (e: Exception) {
                        activity.showExceptionAlert(e, "无法打开查看跳过原因界面")
                    }
                    return
                }
                targetFormId = findTargetForm(visitItemRecord.workid!!, visitItemRecord.stepid!!)
            }
        }

        // The context must be an Activity, and a failed cast lands in the general catch, which
        // only logs it. A missing page shows the translated target_noexist message.
        try {
            FormPageActivityEntry.start(
                context as Activity, targetFormId, params as Map<String, Any>, groupInfo
            )
        } catch (pageNotFound: PageNotFoundException) {
            pageNotFound.printStackTraceAndLog()
            val resourcesString = ApaasUtils.getResourcesString(
                R.string.target_noexist
            )
            Toast.makeText(context, resourcesString.translate(), Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            e.printStackTraceAndLog()
        }
    }

    /**
     * The loop does not stop at the first hit, so the last matching entry wins. Example: two
     * entries with visitcontent "A" give the second one's targetformid. A matching entry without
     * targetformid yields the string "null".
     */
    private fun findTargetForm(visitContentId: String?): String {
        if (visitContentId.isNullOrBlank()) return ""
        var targetForm = ""
        link?.forEach {
            val visitContent = it["visitcontent"]
            if (visitContent == visitContentId) {
                targetForm = it["targetformid"].toString()
            }
        }
        return targetForm
    }

    /**
     * The result is the code of the first VIEW entry from the first matching row. It is "" when
     * there is no row, no VIEW entry, or any exception.
     */
    private fun findTargetForm(workid: String, stepid: String): String {
        var targetForm = ""
        try {
            // 单引号转义后再拼入SQL
            val sql = "select * from pl_visitworkstep where workid = '${workid.replace("'", "''")}' and stepid = '${stepid.replace("'", "''")}' limit 0,1"
            val stepMap = OfflineData.execSelectSQL(sql).firstOrNull() ?: return ""
            val uimap = VisitWorkStepModel(stepMap as Map<String, String>).uimap
            targetForm = uimap.firstOrNull { it.key == VisitWorkStepModel.UIMap.KeyType.VIEW }?.code ?: return ""
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
        return targetForm
    }

    /**
     * This runs the same query as findTargetForm but keeps the whole step model. It returns null
     * when there is no row or on any exception, and onVisitItemClick then skips the step branch.
     */
    private fun getStepModel(workid: String, stepid: String): VisitWorkStepModel? {
        try {
            // 单引号转义后再拼入SQL
            val sql = "select * from pl_visitworkstep where workid = '${workid.replace("'", "''")}' and stepid = '${stepid.replace("'", "''")}' limit 0,1"
            val stepMap =  OfflineData.execSelectSQL(sql).firstOrNull() ?: return null
            return VisitWorkStepModel(stepMap as Map<String, String>)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Every key of each matching link entry is copied, so a later match overwrites an earlier
     * one's keys. A blank id or a null link gives an empty map.
     */
    private fun findPageStatus(visitContentId: String?): MutableMap<String, Any> {
        if (visitContentId.isNullOrBlank()) return mutableMapOf()
        val pageStatusMap = mutableMapOf<String, Any>()
        link?.forEach {
            val visitContent = it["visitcontent"]
            if (visitContent == visitContentId) {
                it.entries.forEach { child ->
                    pageStatusMap[child.key!!] = child.value!!
                }
            }
        }
        return pageStatusMap
    }
}
