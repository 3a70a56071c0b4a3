/*
 * Drives a form-engine timeline control: per-type row templates from a TimeLineBean become
 * view-model trees, incoming row lists become display items, and a TimeLineView renders them
 * through a TimeLineCallBack. setModel must run before initView or updateValue, because it fills
 * rowsViewModel, which buildTimeLineItemBean and onItemClick look up by type string. updateValue
 * rebuilds timeLineListBeansShowing, the list every view callback reads for count, type and
 * binding, then refreshes the behavior. A click stores its position in currentRowClick, so
 * fetchValue answers from that row's raw data, and sends the template's "onclicked" event through
 * ArrayControlCallbackImp. Load and refresh run the "onload" and "onrefresh" events and stop the
 * list spinner when they finish.
 */
package com.ixrenix.quarora.form.viewmodel

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.JsonParser
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.bizuiengine.FormViewModelCallback
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.viewmodel.PagingModel
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.utils.StringUtil
import com.ixrenix.apaas.vm.viewmodel.FormArrayMiddlewareViewModel
import com.ixrenix.smartsfa.R
import com.ixrenix.quarora.form.model.TimeLineBean
import com.ixrenix.quarora.timeline.bean.TimeLineBackLocationBean
import com.ixrenix.quarora.timeline.bean.TimeLineBaseBean
import com.ixrenix.quarora.timeline.bean.TimeLineDefaultBean
import com.ixrenix.quarora.timeline.bean.TimeLineOrderBean
import com.ixrenix.quarora.timeline.bean.TimeLineSignBean
import com.ixrenix.quarora.timeline.bean.TimeLineVisitBean
import com.ixrenix.quarora.timeline.bean.TimeLineWorkReportBean
import com.ixrenix.quarora.timeline.holder.TimeLineHolder
import com.ixrenix.quarora.timeline.listener.TimeLineCallBack
import com.ixrenix.quarora.timeline.view.TimeLineView
import java.text.SimpleDateFormat
import java.util.Date

/**
 * SimpleValueProtocol lets the engine push row lists through updateValue and read the clicked
 * row's fields through fetchValue.
 */
class TimeLineViewModel : FormArrayMiddlewareViewModel(), SimpleValueProtocol {
    /**
     * Key in each row map whose string picks the row template, the base bean subclass, the icon
     * and the integer view type.
     */
    private val __view_type_rows = "visittype_label"
    private val __row_template = "__row_template"
    private val __view_section = "section"

    /*rows行的视图模型字典*/
    private var rowsViewModel: MutableMap<String, FormViewModel>? = null

    /*当前对应点击View*/
    private var currentRowClick = 0

    /*数据*/
    private var allData: List<Map<String, Any>> = ArrayList()

    /*所有数据Model集合*/
    private val timeLineListBeans: MutableList<TimeLineItemBean> = ArrayList()

    /*展示出来的集合*/
    private val timeLineListBeansShowing: MutableList<TimeLineItemBean> = ArrayList()
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Each template's type is forced to "timelinerow" before the factory builds its tree. A
     * template whose factory result is null gets no map entry, and a later row of that type fails
     * at the !! in buildTimeLineItemBean.
     */
    override fun setModel(model: ControlBean) {
        super.setModel(model)
        // A new map on each call, so templates from an earlier model do not linger. LinkedHashMap
        // keeps template order.
        rowsViewModel = LinkedHashMap()
        val rowsBeanMap = (model as TimeLineBean).rowsBeanMap
        rowsBeanMap.keys.forEach { key ->
            rowsBeanMap[key]?.let {
                it.type = "timelinerow"
                val viewModel = ViewModelFactory.makeViewModelTree(it)
                viewModel?.let { rowsViewModel!![key] = it }
            }
        }
    }

    /**
     * Casts on every access and throws ClassCastException if the model is not a TimeLineBean.
     */
    private val timeLineModel: TimeLineBean
        private get() = model as TimeLineBean

    /**
     * Paging and pull-to-refresh are on only when the model's flags are the string "1". After the
     * callback is set, an initial load for page 0 runs and the view is bound to the shared showing
     * list.
     */
    override fun initView(context: Context): FormViewBehavior<*> {
        val view = TimeLineView<TimeLineItemBean>(context, "1" == timeLineModel.pageable, "1" == timeLineModel.refreshable)
        view.setTimeLineCallBack(object : TimeLineCallBack {
            override fun onLoadMore(pageIndex: Int) {

            }

            override fun onRefresh() {
                execRefresh()
            }

            override fun getItemView(parent: ViewGroup, type: Int): View {
                return LayoutInflater.from(context).inflate(R.layout.timeline_item_layout, parent, false)
            }

            // Runs the event on the shared template for the row's type, not on the row's own deep
            // copy. convertTypeString maps the integer type back, so rows of type 6 look up the
            // "default" template. The callback is replaced on every click so the event is tied to
            // this row's type.
            override fun onItemClick(position: Int, view: View, type: Int) {
                currentRowClick = position
                val itemBean = timeLineListBeansShowing[position]
                val itemBeanViewModel = rowsViewModel!![convertTypeString(itemBean.viewType)]
                itemBeanViewModel?.setFormViewModelCallback(ArrayControlCallbackImp(itemBean.viewType))
                itemBeanViewModel?.execEvent("onclicked")
            }

            // Fills the fixed header (icon, name, distance with a "km" suffix, and "0km" when
            // blank), then mounts the row's own view-model view. The !! on timeLineBaseBean relies
            // on buildBaseBean returning null only for an empty type.
            override fun onBindItemHolder(holder: TimeLineHolder, position: Int) {
                val itemBeanViewModel = timeLineListBeansShowing[position].viewModel
                val view = holder.getDynamicView() as FormDynamicView
                val listItemBean = timeLineListBeansShowing[position]
                holder.icon.setImageResource(listItemBean.timeLineBaseBean!!.icon)
                if (StringUtil.isNotBlank(listItemBean.timeLineBaseBean!!.name)) {
                    holder.name.text = listItemBean.timeLineBaseBean!!.name
                } else {
                    holder.name.text = ""
                }
                if (StringUtil.isNotBlank(listItemBean.timeLineBaseBean!!.distance)) {
                    holder.distance.text = listItemBean.timeLineBaseBean!!.distance.toString() + "km"
                } else {
                    holder.distance.text = "0km"
                }
                if (itemBeanViewModel is FormTimeLineRowViewModel) {
                    // Locks on the anonymous callback object, so all bindings of this view share
                    // one lock.
                    synchronized(this) {
                        // A recycled holder may still hold another row's view. Clearing it first
                        // keeps one row view per holder.
                        view.removeAllViews()
                        val formViewModelView: View = itemBeanViewModel.getView(context)
                        // A view can have only one parent, and Android's addView throws
                        // IllegalStateException for a child that is still attached. This detaches
                        // the row view from its old container before it moves here.
                        if (formViewModelView.parent != null) {
                            (itemBeanViewModel.getView(context).parent as ViewGroup).removeView(formViewModelView)
                        }
                        view.addView(itemBeanViewModel.getView(context), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                    }
                }
            }

            override fun getItemViewType(position: Int): Int {
                return timeLineListBeansShowing[position].viewType
            }

            override fun getItemCount(): Int {
                return timeLineListBeansShowing.size
            }

            // Pushes the row type and base bean into the row's view model before it is displayed.
            // Non-row view models are left unchanged.
            override fun buildTimeLineView(type: Int, position: Int) {
                val model = timeLineListBeansShowing[position].viewModel
                if (model is FormTimeLineRowViewModel) {
                    (model as FormTimeLineRowViewModel).rowType = type
                    (model as FormTimeLineRowViewModel).setData(timeLineListBeansShowing[position].timeLineBaseBean)
                }
            }

            override fun buildTimeLineInnerView(timeLineContain: LinearLayout, type: Int, position: Int) {

            }
        })
        execLoadData(0)
        view.refresh(FormViewData(timeLineListBeansShowing))
        return view
    }

    override fun getFlexParams(): FlexboxLayout.LayoutParams {
        return FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {

    }

    /**
     * Reads the list stored under setterMixture.keyName in the converted map. If no list is there,
     * the non-null cast throws.
     */
    override fun updateValue(values: UpdateValue, setterMixture: SetterMixture?) {
        super.updateValue(values, setterMixture)
        val data = values.convertToMap()?.get(setterMixture?.keyName) as MutableList<Map<String, Any>>
        allData = data
        // Replaces the list rather than appending. Rows whose builder returns null are dropped, so
        // the display positions can differ from the indices in allData.
        timeLineListBeansShowing.clear()
        (data as List<HashMap<String, Any?>>).forEach {
            val bean = buildTimeLineItemBean(it)
            bean?.let { it1 -> timeLineListBeansShowing.add(it1) }
        }
        behavior?.refresh(FormViewData(timeLineListBeansShowing))
    }

    override fun updateValue(setterMixture: SetterMixture?, values: List<Map<String, Any?>>, pageInfo: PagingModel?) {
        super.updateValue(setterMixture, values, pageInfo)
    }

    /**
     * Answers for the currently clicked row. A null mixture or a null result both come back as an
     * empty string.
     */
    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        return fetchValue(propertyMixture?.component ?: "") ?: ""
    }

    private fun fetchValue(component: String): String? {
        // Returns null when the index is past the end, for example index 3 with 2 rows. Otherwise
        // it returns toString of the raw value, so a missing key yields the text "null".
        return if (timeLineListBeansShowing.size <= currentRowClick) null else timeLineListBeansShowing[currentRowClick].itemData[component].toString()
    }

    /**
     * 转换成item的数据格式
     */
    private fun buildTimeLineItemBean(itemChildMap: HashMap<String, Any?>): TimeLineItemBean? {
        // The cast requires the field to be a String. A missing or non-string value throws.
        val viewType = itemChildMap[__view_type_rows] as String
        /*构建viewModel*/
        val viewModel = rowsViewModel!![viewType]!!.deepCopy() ?: return null
        // Flattens the copied tree into a map from code to view model, which is stored on the
        // bean.
        val findAllViewModel: Map<String, FormViewModel> = viewModel?.let { findAllViewModel(it) } ?: return null
        /*构造ViewBean*/
        val bean = TimeLineItemBean()
        // Maps the string to 1–5 for the known types and to 6 for anything else.
        bean.viewType = convertType(viewType)
        bean.viewModel = viewModel
        bean.formViewModelMap = findAllViewModel
        bean.itemData = itemChildMap
        bean.timeLineBaseBean = buildBaseBean(itemChildMap, viewType)
        return bean
    }

    /**
     * Walks the tree depth first. A node with an empty code gets no entry, but its children are
     * still visited. Entries are put parent first, then children in order, so on a duplicate code
     * the node visited later overwrites the earlier one.
     */
    private fun findAllViewModel(formViewModel: FormViewModel?): MutableMap<String, FormViewModel> {
        val map: MutableMap<String, FormViewModel> = HashMap()
        if (formViewModel == null) {
            return map
        }
        if (!TextUtils.isEmpty(formViewModel.code)) {
            map[formViewModel.code] = formViewModel
        }
        val childNodes = formViewModel.childNodes
        if (childNodes == null || childNodes.size == 0) {
            return map
        }
        for (viewModel in childNodes) {

            /*所有子节点*/
            val allSiblingsView = findAllViewModel(viewModel)
            map.putAll(allSiblingsView)
        }
        return map
    }

    /**
     * 构造item对应的bean
     */
    private fun buildBaseBean(itemDataMap: Map<String, Any?>, type: String): TimeLineBaseBean? {
        // A missing axis_label becomes the text "null", because toString is called on a nullable
        // value.
        val axis_label = itemDataMap["axis_label"].toString()
        val distance = itemDataMap["distance"]?.toString() ?: ""
        // Visit and location times use the full date-time pattern. Sign times use only the
        // hour-minute pattern.
        val timeFormat = SimpleDateFormat(com.ixrenix.apaas.utils.DateFormat.yMdHm.s)
        val detailFormat = SimpleDateFormat(com.ixrenix.apaas.utils.DateFormat.Hm.s)
        val icon = type2Icon(type)
        // The icon is computed before this check, but an empty type still returns null before any
        // bean is built.
        if (TextUtils.isEmpty(type)) {
            return null
        }
        when (type) {
            "visit" -> {
                val visitBean = TimeLineVisitBean()
                val time = itemDataMap["visittime"].toString()
                // A missing minutes value is stored as the text "null".
                visitBean.minutes = itemDataMap["minutes"].toString()

                if (itemDataMap["visittime"] != null && StringUtil.isNotBlank(itemDataMap["visittime"].toString())) {
                    // visittime is read as milliseconds since the epoch. A value that is not
                    // numeric throws NumberFormatException, and nothing here catches it.
                    visitBean.lastTime = timeFormat.format(Date(time.toLong()))
                } else {
                    visitBean.lastTime = ""
                }
                visitBean.address = itemDataMap["customerid__customername"].toString()
                val visitDetail: MutableList<String> = ArrayList()
                visitBean.recordDetail = visitDetail
                if (itemDataMap["visitcontent"] != null) {
                    // Splits the comma list and drops blank pieces, so "a,,b" gives ["a", "b"].
                    for (s in itemDataMap["visitcontent"].toString().split(",").toTypedArray()) {
                        if (StringUtil.isNotBlank(s)) {
                            visitDetail.add(s)
                        }
                    }
                }
                visitBean.type = type
                visitBean.name = axis_label
                visitBean.icon = icon
                visitBean.distance = distance
                return visitBean
            }
            "sign" -> {
                val signBean = TimeLineSignBean()
                val time = itemDataMap["visittime"].toString()

                if (itemDataMap["visittime"] != null && StringUtil.isNotBlank(time)) {
                    signBean.time = detailFormat.format(Date(time.toLong()))
                } else {
                    signBean.time = ""
                }
                // Unlike most fields here, a missing status stays null instead of becoming "null".
                signBean.status = itemDataMap["status"]?.toString()
                signBean.image = itemDataMap["picture"].toString()

                val address = itemDataMap["visitaddress"].toString()
                if (itemDataMap["visitaddress"] != null && StringUtil.isNotBlank(address)) {
                    try {
                        // visitaddress holds a JSON object string whose "address" member is shown.
                        // If parsing fails, the stack trace is printed and address keeps the
                        // bean's default value.
                        val object1 = JsonParser.parseString(address).asJsonObject
                        signBean.address = object1["address"].asString
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    signBean.address = ""
                }
                signBean.mark = itemDataMap["remark"].toString()
                signBean.type = type
                signBean.name = axis_label
                signBean.icon = icon
                signBean.distance = distance
                return signBean
            }
            "order" -> {
                // Order and report rows carry only the common fields: type, name, icon and
                // distance.
                val orderBean = TimeLineOrderBean()
                orderBean.type = type
                orderBean.name = axis_label
                orderBean.icon = icon
                orderBean.distance = distance
                return orderBean
            }
            "report" -> {
                val reportBean = TimeLineWorkReportBean()
                reportBean.type = type
                reportBean.name = axis_label
                reportBean.icon = icon
                reportBean.distance = distance
                return reportBean
            }
            "location" -> {
                val locationBean = TimeLineBackLocationBean()
                val time = itemDataMap["visittime"].toString()
                if (itemDataMap["visittime"] != null && StringUtil.isNotBlank(itemDataMap["visittime"].toString())) {
                    locationBean.time = timeFormat.format(Date(time.toLong()))
                } else {
                    locationBean.time = ""
                }

                val address = itemDataMap["visitaddress"].toString()
                if (itemDataMap["visitaddress"] != null && StringUtil.isNotBlank(address)) {
                    try {
                        // Parsed the same way as the sign address. A malformed value leaves
                        // address at its default.
                        val jsonObject = JsonParser.parseString(address).asJsonObject
                        locationBean.address = jsonObject["address"].asString
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    locationBean.address = ""
                }
                locationBean.type = type
                locationBean.name = axis_label
                locationBean.icon = icon
                locationBean.distance = distance
                return locationBean
            }
            else -> {
                // Any other non-empty type gets a default bean with only the common fields.
                val defaultBean = TimeLineDefaultBean()
                defaultBean.type = type
                defaultBean.name = axis_label
                defaultBean.icon = icon
                defaultBean.distance = distance
                return defaultBean
            }
        }
    }

    private fun timeLineBeanToMap(timeLineBaseBean: TimeLineBaseBean): Map<String, Any?>? {
        return HashMap()
    }

    /**
     * Unknown types fall back to the on-duty icon, the same icon used for "sign".
     */
    private fun type2Icon(type: String): Int {
        var iconRes = R.drawable.ic_on_duty
        when (type) {
            "visit" -> iconRes = R.drawable.plan_visit
            "order" -> iconRes = R.drawable.ic_order
            "sign" -> iconRes = R.drawable.ic_on_duty
            "report" -> iconRes = R.drawable.ic_report
            "location" -> iconRes = R.drawable.ic_lbs
        }
        return iconRes
    }

    /**
     * 加载数据，走onload事件的逻辑
     */
    private fun execLoadData(index: Int) {
        // Nothing is loaded while behavior is null, so an initView call made before behavior is
        // attached skips its first load.
        if (behavior == null) {
            return
        }
        val onLoadEventModel = getEvent("onload")
        // With no onload handler, load-more is still marked complete so the footer spinner stops.
        if (onLoadEventModel == null || TextUtils.isEmpty(onLoadEventModel.handler)) {
            (behavior.view as XRecyclerView).loadMoreComplete()
        } else {
            //onLoad事件执行完成回调
            val completionCallback: EventCompletionCallback = object : EventCompletionCallback {
                override fun handler(result: Boolean) {
                    (behavior.view as XRecyclerView).loadMoreComplete()
                }
            }
            // In paging mode, the page index and a page size of 20 are passed to the event as a
            // MemoryVM named after the paging model. Otherwise no memory values are passed.
            if ("1" == timeLineModel.pageable) {
                val memoryVMS: MutableList<MemoryVM> = ArrayList()
                val pagingModel = PagingModel(index, 20)
                memoryVMS.add(MemoryVM(pagingModel.name, pagingModel.toHashMap()))
                execOnLoad2(memoryVMS, completionCallback)
            } else {
                execOnLoad2(null, completionCallback)
            }
        }
    }

    /**
     * refreshComplete always runs: at once when there is no onrefresh handler, otherwise from the
     * event's completion callback.
     */
    private fun execRefresh() {
        val onRefreshEventModel = getEvent("onrefresh")
        if (onRefreshEventModel == null || TextUtils.isEmpty(onRefreshEventModel.handler)) {
            (behavior.view as XRecyclerView).refreshComplete()
        } else {
            execEvent2(onRefreshEventModel, object : EventCompletionCallback {
                override fun handler(result: Boolean) {
                    (behavior.view as XRecyclerView).refreshComplete()
                }
            })
        }
    }

    /**
     * 根据type获取viewType，主要是区分TimeLineView中不同的viewType展示所需要的view也不同
     * 轨迹数据中的viewType -> timeline中的itemType
     */
    private fun convertType(type: String): Int {
        // Must stay the inverse of convertTypeString. For example, "report" gives 4, and 4 gives
        // "report" again.
        if (!TextUtils.isEmpty(type)) {
            when (type) {
                "sign" -> return 1
                "visit" -> return 2
                "order" -> return 3
                "report" -> return 4
                "location" -> return 5
            }
        }
        return 6
    }

    /**
     * 获取轨迹数据中的type值
     */
    private fun convertTypeString(type: Int): String {
        // Type 6 and any other value map to "default". That is the key onItemClick and
        // ArrayControlCallbackImp use to find the template.
        if (type > 0) {
            when (type) {
                1 -> return "sign"
                2 -> return "visit"
                3 -> return "order"
                4 -> return "report"
                5 -> return "location"
            }
        }
        return "default"
    }

    /**
     * item中不同类型类型
     */
    class TimeLineItemBean {
        /**
         * item类型
         */
        var viewType = 0
        /**
         * Header data built by buildBaseBean. onBindItemHolder and buildTimeLineView read it.
         */
        var timeLineBaseBean: TimeLineBaseBean? = null
        var position = 0

        /**
         * item中包含的viewModel
         */
        var viewModel: FormViewModel? = null
        /**
         * Index from code to view model for this row's copied tree.
         */
        var formViewModelMap: Map<String, FormViewModel> = HashMap()
        /**
         * Raw row map from updateValue. fetchValue reads fields from it.
         */
        var itemData: Map<String, Any?> = HashMap()

        /**
         * item所有数据，
         * key FormViewData中的key
         * value FormViewData
         */
        var itemValue: Map<String, FormViewData<*>>? = null
    }

    /**
     * Passes page-level calls to the outer formViewModelCallback. The getters use !!, so they
     * throw if it is null, while execEvent just returns.
     */
    inner class ArrayControlCallbackImp(private val viewType: Int) : FormViewModelCallback {
        override fun getActivity(): Activity? {
            return formViewModelCallback!!.getActivity()
        }

        override fun getPageBean(): PageBean {
            return formViewModelCallback!!.getPageBean()
        }

        override fun getNavigationParam(): Map<String, Any?> {
            return formViewModelCallback!!.getNavigationParam()

        }

        override fun execEvent(eventContext: EventContext, completionCallback: EventCompletionCallback?) {
            if (formViewModelCallback == null) {
                return
            }

            // Ignores the incoming event context and builds a new one from the template's
            // "onclicked" event for this row type. Without a template for the type, the context is
            // built from null.
            val viewModel = rowsViewModel!![convertTypeString(viewType)]
            val newEventContext = EventContext(viewModel?.getEvent("onclicked"))

            formViewModelCallback?.execEvent(newEventContext, completionCallback)
        }

        override fun setPageCache(key: String, value: Any?) {
            formViewModelCallback?.setPageCache(key, value)
        }

        override fun getPageCache(key: String): Any? {
            return formViewModelCallback?.getPageCache(key)
        }

        override fun getPageDataVMSet(): Any? {
            return formViewModelCallback?.getPageDataVMSet()
        }

        override fun parseLogicExpression(expression: String): String {
            return formViewModelCallback?.parseLogicExpression(expression) ?: ""
        }

        override fun getPageCacheOperation(): Any? {
            return formViewModelCallback?.getPageCacheOperation()
        }

    }

}
