/*
 * Backs a paged work-report list: it builds the list view, asks for pages by firing an event,
 * turns the returned rows into WorkReportModel items, and fires a detail event when an item is
 * tapped. The filter fields are written by execLoadData and read again by fetchValue, so
 * fetchValue always reflects the most recent load request. Results come back through updateValue,
 * where page index 0 replaces the list and any other index appends to it. initView must run before
 * any load, because it sets getData and goToReportDetailEvent.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import android.text.TextUtils
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.viewmodel.PagingModel
import com.ixrenix.apaas.base.component.vm.DataVM
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.quarora.form.model.AbstractWorkReportBean
import ixrenix.quarora.workreports.model.WorkReportModel
import ixrenix.quarora.workreports.util.DateUtil
import ixrenix.quarora.workreports.view.WorkReportView

abstract class AbstractWorkReportViewModel : FormViewModel(), ComplexValueProtocol {
    /**
     * 0 means no type filter and is sent as an empty string; any other value is sent as its
     * decimal text, so 3 becomes "3".
     */
    private var selectType = 0
    private var nameSearch = ""
    /**
     * A zero bound is replaced by the current-date start or end when the request is built, in both
     * execLoadData and fetchValue.
     */
    private var beginTimestamp: Long = 0
    private var endTimestamp: Long = 0

    /**
     * Set from eventNodeModel in initView. While it is null or has an empty handler, execLoadData
     * stores the filters but sends no request.
     */
    private var getData: EventTriggerBean? = null
    private var goToReportDetailEvent: EventTriggerBean? = null

    /*
     * 判断是发送还是接受工作报告
     */
    abstract val reportType: String
    abstract val eventNodeModel: EventTriggerBean?
    abstract val refreshEvent: EventTriggerBean?

    private val theModel: AbstractWorkReportBean
        get() = model as AbstractWorkReportBean

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    //创建View
    override fun initView(context: Context): FormViewBehavior<*> {
        getData = eventNodeModel
        goToReportDetailEvent = getEvent("linkWorkReportDetail")
        val view = WorkReportView(context, reportType, listener)
        view.resetFilterLayout(this.theModel.newReport)
        //初始化列表点击
        view.workReportAdapter.setOnItemClickListener { adapter, _, i ->
            val item = adapter.getItem(i) as WorkReportModel
            // Only items that already carry a non-empty readstatus are marked "1" and redrawn;
            // items with an empty readstatus are left unchanged.
            if (!TextUtils.isEmpty(item.readstatus)) {
                item.readstatus = "1"
                view.workReportAdapter.notifyItemChanged(i)
            }
            val workReportId = item.reportID
            // A null report id is passed on as "", so the detail event is still fired.
            this@AbstractWorkReportViewModel.goToReportDetail(workReportId ?: "")
        }
        return view
    }

    //view display 时主动获取数据
    override fun viewWillDisplay() {
        // On first display, page 0 is loaded with every filter reset: type 0, an empty name and
        // both timestamps 0.
        if (isViewDisplay) {
            return
        }
        execLoadData(0, "", 0, 0, 0)
    }

    //跳转到报告详情
    private fun goToReportDetail(workReportId: String) {
        try {
            // The two entries are wrapped as MemoryVMs named by their keys and passed to the
            // detail event; any exception while building or firing it is printed and swallowed.
            val params = HashMap<String, Any>()
            params["workreportid"] = workReportId
            params["SendOrReceive"] = reportType
            val dataVMs = params.keys.map {
                MemoryVM(it, params[it]) as DataVM?
            }
            execEvent2(goToReportDetailEvent, dataVMs, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //数据回填
    override fun updateValue(values: UpdateValue, setterMixture: SetterMixture?) {
        // Returns without effect when there is no paging model, no behavior, or data that is not a
        // map.
        val pagingModel = values.pagingModel ?: return
        val view = behavior as WorkReportView? ?: return
        if (!values.dataIsMap()) return
        val valueMap = values.convertToMap()!!
        // The report rows are read from the map under the setter's key name and converted to
        // models.
        val taskBeans = valueMap[setterMixture!!.keyName]
        val wrs = handlerModelValue(UpdateValue(taskBeans).convertToList())
        // Page 0 replaces the whole list, for example after a pull-to-refresh; any later page is
        // appended using the page size.
        if (pagingModel.pageIndex == 0) {
            view.refresh(wrs)
        } else {
            view.append(wrs, pagingModel.pageSize)
        }
    }

    //数据获取
    override fun fetchValue(getterMixture: GetterMixture?): FetchedValue {
        // With no getter, the parameters are returned under the key "".
        val keyName = getterMixture?.keyName ?: ""
        val parames = mutableMapOf<String, Any>()
        val workreporttype = if (selectType == 0) "" else selectType.toString()
        parames["workreporttype"] = workreporttype
        parames["sendusername"] = if (!TextUtils.isEmpty(nameSearch)) nameSearch else ""
        // A zero timestamp is replaced by the current-date bound. The time range is only
        // included for reports that are not new, as in execLoadData.
        if (TextUtils.isEmpty(theModel.newReport) || "0" == theModel.newReport) {
            parames["begintime"] =
                (if (beginTimestamp == 0L) DateUtil.getCurrentDate(context) else beginTimestamp).toString()
            parames["endtime"] =
                (if (endTimestamp == 0L) DateUtil.getCurrentEndDate(context) else endTimestamp).toString()
        }

        // Returns a single-entry map from the getter's key to the request parameters.
        return FetchedValue(mapOf(keyName to parames))
    }

    /**
     * Each row becomes one WorkReportModel, and keys absent from a row leave that field null. A
     * null input gives an empty list.
     */
    private fun handlerModelValue(modelValue: List<Map<String, Any?>>?): MutableList<WorkReportModel?> {
        val wrList: MutableList<WorkReportModel?> = ArrayList()
        if (modelValue != null) {
            for (taskMap in modelValue) {
                val wr = WorkReportModel()
                wr.reportID = taskMap.get("workreportid") as String?
                wr.reportType = taskMap.get("workreporttype") as String?
                wr.reportCreateTime = taskMap.get("timerange") as String?
                wr.reportAvator = taskMap.get("createopphoto") as String?
                wr.reportName = taskMap.get("createopname") as String?
                wr.reportOrgan = taskMap.get("createoporg") as String?
                wr.reportSummary = taskMap.get("workreportsummary") as String?
                wr.reportUpdateTime = taskMap.get("updatetime") as String?
                wr.reportRealCreateTime = taskMap.get("createtime") as String?
                //是否已读
                wr.readstatus = taskMap.get("readstatus") as String?
                wrList.add(wr)
            }
        }
        return wrList
    }

    /*
     * 执行加载数据
     */
    private fun execLoadData(
        selectType: Int,
        nameSearch: String, index: Int,
        beginTimestamp: Long, endTimestamp: Long
    ) {
        // The filters are stored before the guard below, so fetchValue sees them even when no
        // request is sent.
        this.selectType = selectType
        this.nameSearch = nameSearch
        this.beginTimestamp = beginTimestamp
        this.endTimestamp = endTimestamp
        if (this.getData == null) return
        if (TextUtils.isEmpty(this.getData!!.handler)) return

        // The model's pageSize text is parsed, with 20 supplied as the fallback value.
        val maxPageSize = SafeParser.safeToInt(theModel.pageSize, 20)
        val pagingModel = PagingModel(index, maxPageSize)
        val vmDataList = mutableListOf<DataVM?>()
        // The paging data goes first, under the paging model's own name, followed by the type and
        // name filters.
        vmDataList.add(MemoryVM(pagingModel.name, pagingModel.toHashMap()))
        val workreporttype = if (selectType == 0) "" else selectType.toString()
        vmDataList.add(MemoryVM("workreporttype", workreporttype))
        val usernameStr = if (!TextUtils.isEmpty(nameSearch)) nameSearch else ""
        vmDataList.add(MemoryVM("sendusername", usernameStr))
        //非新建报告时才附带时间条件
        if (TextUtils.isEmpty(theModel.newReport) || "0" == theModel.newReport) {
            // A zero begin timestamp becomes DateUtil.getCurrentDate(context), and below a zero
            // end timestamp becomes getCurrentEndDate; both are sent as text.
            val beginTimeLong = if (beginTimestamp == 0L) DateUtil.getCurrentDate(
                context
            ) else beginTimestamp
            vmDataList.add(MemoryVM("begintime", beginTimeLong.toString()))
            val endTimeLong =
                if (endTimestamp == 0L) DateUtil.getCurrentEndDate(context).toString() else endTimestamp.toString()
            vmDataList.add(MemoryVM("endtime", endTimeLong))
        }

        // Whatever the result, the callback stops the swipe-refresh indicator, but only if a view
        // is attached.
        execEvent2(this.getData, vmDataList, object : EventCompletionCallback {
            override fun handler(result: Boolean) {
                if (behavior != null) {
                    val view = behavior as WorkReportView
                    view.swipeReLayout.isRefreshing = false
                }
            }
        })
    }

    /*
     * 工作报告回调通知
     */
    private val listener: WorkReportView.WorkReportListener =
        object : WorkReportView.WorkReportListener {
            //接受项下拉 刷新数据
            override fun refreshReceiveData(
                selectType: Int,
                nameSearch: String,
                beginTimestamp: Long,
                endTimestamp: Long
            ) {
                // A pull-to-refresh always restarts at page 0 with the view's current filters.
                execLoadData(selectType, nameSearch, 0, beginTimestamp, endTimestamp)
            }

            //发送项下拉 刷新数据
            override fun refreshSendData(
                selectType: Int,
                nameSearch: String,
                beginTimestamp: Long,
                endTimestamp: Long
            ) {
                execLoadData(selectType, nameSearch, 0, beginTimestamp, endTimestamp)
            }

            //加载更多接受项
            override fun loadMoreReceiveData(
                selectType: Int,
                nameSearch: String,
                pageIndex: Int,
                beginTimestamp: Long,
                endTimestamp: Long
            ) {
                // Loading more passes the page index chosen by the view, and updateValue then
                // appends the results.
                execLoadData(selectType, nameSearch, pageIndex, beginTimestamp, endTimestamp)
            }

            //加载更多发送项
            override fun loadMoreSendData(
                selectType: Int,
                nameSearch: String,
                pageIndex: Int,
                beginTimestamp: Long,
                endTimestamp: Long
            ) {
                execLoadData(selectType, nameSearch, pageIndex, beginTimestamp, endTimestamp)
            }
        }
}
