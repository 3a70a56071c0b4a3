/*
 * Drives a form map widget that shows itinerary points and paths from a configured bean, turning
 * rows of point data into map markers with optional info cards. When the view is created, it is
 * set up from the bean's point types, path types and cards, which also fills the point and path
 * type lookups used later. Just before display, a single location fix is requested, and its result
 * stores the current position and runs the load event. Each updateValue replaces the point data,
 * tags every row with a fresh random id, rebuilds the card row view models and refreshes the view.
 * The view calls back through the delegate methods to bind cards and to fire click, search-around
 * and back-to-location events, all of which find points by that generated id.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.viewmodel.PagingModel
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.base.component.vm.DataVM
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM
import com.ixrenix.apaas.engine.uiflycode.model.FCGetter
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.vm.common.ArrayRowReuseVM
import com.ixrenix.apaas.vm.model.ListRow
import com.ixrenix.apaas.vm.model.widget.FormItineraryMapBean
import com.ixrenix.apaas.widget.view.itinerarymap.FormItineraryMap
import com.ixrenix.apaas.widget.view.itinerarymap.ItineraryMapUtil
import java.util.UUID

class FormItineraryMapViewModel : FormArrayMiddlewareViewModel(), OnLocationResultListener, FormItineraryMap.VmOperDelegate {
    init {
        // Rows created for this container are ListRow instances; buildRowVM casts to ListRow and
        // drops any row that does not match.
        this.rowClass = ListRow::class.java
    }

    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * The cast throws ClassCastException if the bound model is not a FormItineraryMapBean.
     */
    private val theModel: FormItineraryMapBean
        get() = model as FormItineraryMapBean

    /**
     * The setters run before initContentView, and two of them also fill pointTypeMap and
     * pathTypeMap as a side effect, so convertToViewPoint can resolve point colors, icons and
     * types only after this has run.
     */
    override fun initView(context: Context): FormViewBehavior<*> {
        return FormItineraryMap(context)
            .setPointTypes(convertPointsToPointTypes())
            .setPathTypes(convertPathToPathTypes())
            .setPointsCard(convertCardsToCardTypes())
            .setDefaultViewSwitchType(parseDefaultDisplayMode())
            .setVmOperDelegate(this)
            .initContentView(context)
    }

    /**
     * pointData holds the latest rows, each carrying its generated id under POINT_DATA_ID;
     * viewData holds the markers derived from them, in the same order but without rows that failed
     * conversion.
     */
    private var pointData: List<Map<String, Any?>>? = null
    private var viewData: List<FormItineraryMap.ViewPoint>? = null

    override fun viewWillDisplay() {
        initLocation()
    }

    /**
     * Consecutive mode is off, so this asks for one fix, and the result comes back through
     * onLocationResult on this listener.
     */
    private fun initLocation() {
        val option = LbsOption().setConsecutiveMode(false).setScene("地图控件")
        QuaroraLBSService.doLocation(context, option, this)
    }

    override fun onResume() {
        // A null behavior skips the map call; the same holds in onPause and release.
        super.onResume()
        (behavior as FormItineraryMap?)?.resumeMap()
    }

    override fun onPause() {
        super.onPause()
        (behavior as FormItineraryMap?)?.pauseMap()
    }

    override fun release() {
        super.release()
        (behavior as FormItineraryMap?)?.destroyMap()
    }

    /**
     * The getter is ignored, and the result is always the current center as JSON, for example
     * {"__centerlatitude":31.2,"__centerlongitude":121.5}; it stays at 0.0, 0.0 until a fix or
     * updateCurrentLocation sets it.
     */
    override fun fetchControlValue(getter: FCGetter?): Any? {
        val center = mapOf(
            "__centerlatitude" to currentLocation.first,
            "__centerlongitude" to currentLocation.second
        )
        return Gson().toJson(center)
    }

    override fun updateValue(setterMixture: SetterMixture?, values: List<Map<String, Any?>>, pageInfo: PagingModel?) {
        super.updateValue(setterMixture, values, pageInfo)
        // Card row view models from the previous rows are cleared before buildRowVM adds new ones,
        // so rowVMs only holds cards for the current data.
        rowVMs.clearRowVMs()
        pointData = values
        pointData = values?.map { row ->
            val rowMap = row.toMutableMap()
            // Ids are random on every update, so the same point gets a new key after each refresh,
            // and ids held from an older viewData no longer match.
            rowMap[POINT_DATA_ID] = UUID.randomUUID().toString()
            rowMap.toMap()
        }

        pointData?.let {
            viewData = convertToViewPoint(setterMixture)
            // 刷新视图
            behavior?.refresh(FormViewData(viewData))
        }
    }

    /**
     * Builds the card's view model tree, creates a row bound to the point's row map, marks it
     * readonly only when the container is readonly and registers it in rowVMs so that
     * bindCardContent and the click handlers can find it by identifier; returns null when the
     * layout yields no view model or the row is not a ListRow.
     */
    private fun buildRowVM(setterMixture: SetterMixture?, vm: FormItineraryMapBean.PointInfoCard, row: Map<String, Any?>, type: Int): ArrayContainerRowVM? {
        val viewModel = parserContentLayout(vm, type) ?: return null
        val rowVM = this.createRowVM(viewModel, row, setterMixture?.properties) as? ListRow
        rowVM?.let {
            if (this.isReadonly()) {
                it.setRowVMReadonly(this.isReadonly())
            }
            this.rowVMs.add(it)
        }
        return rowVM
    }

    /**
     * A null location falls back to 0.0, 0.0; the load event then runs after every fix, which
     * means on every display, since viewWillDisplay requests a fix.
     */
    override fun onLocationResult(locationInfo: LocationValue?) {
        currentLocation = locationInfo?.let {
            Pair(it.latitude, it.longitude)
        } ?: Pair(0.0, 0.0)
        execOnLoad2()
    }
    private fun convertToViewPoint(
        setterMixture: SetterMixture?
    ): List<FormItineraryMap.ViewPoint>? {
        val points = pointData ?: return null

        return points.mapNotNull { map ->
            try {
                // A missing point key becomes an empty string that matches no point type, so the
                // marker gets no color or icon and type 1.
                val pointcode = map["__pointkey"] as String? ?: ""
                // The path key is only read when paths are enabled; otherwise every marker has an
                // empty path key.
                val pathcode = if (!isPathEnable()) "" else
                    (map["__pathkey"] as String? ?: "")
                val color = pointTypeMap[pointcode]?.color ?: ""
                // Type 0 only when the point type's pointType is "location"; unknown keys and all
                // other types give 1, which also picks the default card padding in
                // parserContentLayout.
                val type =
                    if (pointTypeMap[pointcode]?.pointType == "location") 0 else 1

                val isPathPoint = ItineraryMapUtil.isPathPointKey(pointcode)

                // Path points and a disabled info card feature get no card; otherwise the card
                // whose code equals the point type's inforcardcode is used, or, if none matches, a
                // built-in layout holding a single text item.
                val vm = if (isPathPoint || !theModel.enableInfoCard) null  else
                    buildRowVM(
                        setterMixture,
                        theModel.pointInfoCards.firstOrNull { it.code == pointTypeMap[pointcode]?.inforcardcode }
                        ?: FormItineraryMapBean.PointInfoCard(
                            JsonParser.parseString("""
                                {
                                	"title": "test1",
                                	"code": "8888888888888888888",
                                	"type": "layout",
                                	"content": [
                                		{
                                			"type": "text",
                                			"code": "8787878788888888888",
                                			"title": "文字",
                                			"linenumber": "",
                                			"name": "",
                                			"value": "",
                                			"iswwopendata": "0",
                                			"wwopendatatype": "2",
                                			"eventlist": []
                                		}
                                	],
                                	"eventlist": []
                                }""".trimIndent()).asJsonObject
                        ),
                        map,
                        type,
                    )

                // The key cast holds because updateValue sets POINT_DATA_ID on every row; missing
                // or unparseable coordinates become -1.0, and a point without a card gets an empty
                // rowVMId.
                FormItineraryMap.ViewPoint(
                    key = map[POINT_DATA_ID] as String,
                    name = map["__pointname"] as String? ?: "",
                    type = type,
                    latitude = (map["__pointlatitude"] as String?)?.toDoubleOrNull() ?: -1.0,
                    longitude = (map["__pointlongitude"] as String?)?.toDoubleOrNull() ?: -1.0,
                    iconText = pointTypeMap[pointcode]?.iconText ?: "",
                    icon = pointTypeMap[pointcode]?.icon ?: "",
                    color = color,
                    pointKey = pointcode,
                    pathKey = pathcode,
                    rowVMId = vm?.identifier ?: "",
                    showIconInMap = pointTypeMap[pointcode]?.displaySign ?: false,
                    showTitle = true,
                    date = map["__pointlocatetime"] as String? ?: "",
                    isPathPoint = isPathPoint,
                )
            } catch (e: NumberFormatException) {
                // The failing row is logged by name and dropped from the markers.
                println("坐标转换失败: ${map["__pointname"]}")
                null
            }
        }
    }

    data class PointCardViewModel(val key: String, val name: String, val vm: FormViewModel?)

    /**
     * Key under which each row stores its generated id; the same value becomes the ViewPoint key
     * used by the delegate callbacks.
     */
    private val POINT_DATA_ID = "__imap_id"
    private var currentLocation: Pair<Double, Double> = Pair(0.0, 0.0)

    /**
     * Empty until initView runs convertPointsToPointTypes.
     */
    private var pointTypeMap: Map<String, FormItineraryMap.PointTypeData> = mapOf()
    private var pathTypeMap: Map<String, FormItineraryMap.PathTypeData> = mapOf()

    private val gson = Gson()

    /**
     * Default padding is applied only when all four paddings are blank: location cards (type 0)
     * get 16, 12, 12, 16 in setPadding's argument order, and the others get zero. The card bean
     * itself is changed, so later calls see the padding as already set.
     */
    private fun parserContentLayout(node: FormItineraryMapBean.PointInfoCard, pointType: Int): FormViewModel? {
        if (pointType == 0) {
            if (node.paddingTop.isNullOrBlank() && node.paddingBottom.isNullOrBlank()
                && node.paddingLeft.isNullOrBlank() && node.paddingRight.isNullOrBlank()
            ) {
                node.setPadding(16, 12, 12, 16)
            }
        } else {
            if (node.paddingTop.isNullOrBlank() && node.paddingBottom.isNullOrBlank()
                && node.paddingLeft.isNullOrBlank() && node.paddingRight.isNullOrBlank()
            ) {
                node.setPadding(0, 0, 0, 0)
            }
        }
        return ViewModelFactory.makeViewModelTree(node)
    }

    /**
     * List view is the default only when list mode is enabled and the bean asks for list first;
     * every other case starts on the map.
     */
    private fun parseDefaultDisplayMode(): FormItineraryMap.ViewSwitchType {
        if (!theModel.enableListMode) return FormItineraryMap.ViewSwitchType.Map
        return if (theModel.defaultDisplayListMode) FormItineraryMap.ViewSwitchType.List
        else FormItineraryMap.ViewSwitchType.Map
    }

    private fun convertPointsToPointTypes() = theModel.points.map { point ->
        FormItineraryMap.PointTypeData(
            key = point.key,
            text = point.text,
            color = point.color,
            isSelected = point.selected,
            pointType = point.type,
            inforcardcode = point.infoCardCode,
            icon = point.signIcon,
            iconText = point.signText,
            displaySign = point.displaySignInPoint,
        )
    }.also {
        // associateBy keeps the last point type when two share a key.
        pointTypeMap = it.associateBy { it.key }
    }

    private fun convertPathToPathTypes(): List<FormItineraryMap.PathTypeData> {
        // With paths disabled, the view gets no path types and pathTypeMap stays empty.
        if (!isPathEnable()) return listOf()
        return theModel.paths.map { path ->
            FormItineraryMap.PathTypeData(
                key = path.key,
                text = path.text,
                color = path.color,
                isSelected = path.selected,
                dashed = path.dashed,
                identifyStartAndEnd = path.identifyStartAndEnd,
                enableSeqNum = path.enableSeqNum,
            )
        }.also {
            pathTypeMap = it.associateBy { it.key }
        }
    }

    /**
     * Only card codes are passed to the view; card layouts are built per point in buildRowVM.
     */
    private fun convertCardsToCardTypes() = theModel.pointInfoCards.map { card ->
        FormItineraryMap.PointInfoCard(key = card.code)
    }

    /**
     * Empty list before the first updateValue.
     */
    override fun getOriginData() = viewData ?: listOf()

    override fun getViewObservable(): ViewObservable = this

    /**
     * Finds the marker by its generated id, then its card row by rowVMId, and attaches that row to
     * the reusable dynamic view; it returns without binding when either lookup fails, such as for
     * a point with no card.
     */
    override fun bindCardContent(pointId: String, pointTypeKey: String, dynamicView: FormDynamicView) {
        val point = viewData?.firstOrNull { it.key == pointId } ?: return
        val cardVM = rowVMs.firstOrNull { it.identifier == point.rowVMId } ?: return

        ArrayRowReuseVM(dynamicView, cardVM.rowVM).also {
            it.attachRowVM(cardVM)
        }
    }

    override fun pointClick(pointId: String, pointTypeKey: String) {
        val point = pointData?.firstOrNull { it[POINT_DATA_ID] == pointId }
        // An unknown point type key ends the click; the row itself may still be null if the id is
        // stale.
        val pointType = theModel.points.firstOrNull { it.key == pointTypeKey } ?: return

        // 触发onclick事件
        fun execEvent(handler: String) {
            // If the point has a card, the event runs against that card row's data; otherwise it
            // runs against memory values built from every raw row entry, including the generated
            // id.
            val rowVMId = viewData?.firstOrNull { it.key == pointId }?.rowVMId?.takeIf { it.isNotEmpty() }
            val eventMap = mapOf("trigger" to "onclick", "handler" to handler)
            val event = EventTriggerBean(Gson().toJsonTree(eventMap) as JsonObject)
            // 执行事件
            if (rowVMId != null) {
                val pointCardRow = rowVMs.firstOrNull { it.identifier == rowVMId }
                execEvent2(
                    event,
                    pointCardRow?.rowDataMap2,
                ) {}
            } else {
                val data = mutableListOf<DataVM>().also {
                    if (point != null) {
                        for (v in point) {
                            it.add(MemoryVM(v.key, v.value))
                        }
                    }
                }
                execEvent2(event, data, {})
            }
        }

        // Only a non-blank onClicked handler fires an event.
        pointType.onClicked?.also {
            if (it.isNotBlank()) execEvent(it)
        }
    }

    /**
     * 卡片中内容点击事件
     */
    override fun cardClick(pointId: String, pointTypeKey: String) {
        val point = pointData?.firstOrNull { it[POINT_DATA_ID] == pointId }
        val pointType = theModel.points.firstOrNull { it.key == pointTypeKey }
        // The card is found through the point type's infoCardCode, so an unknown point type or a
        // type with no card ends the click.
        val card = theModel.pointInfoCards.firstOrNull { it.code == pointType?.infoCardCode } ?: return

        fun execEvent(eventHandler: EventTriggerBean) {
            // 执行事件
            val rowVMId = viewData?.firstOrNull { it.key == pointId }?.rowVMId?.takeIf { it.isNotEmpty() }
            if (rowVMId != null) {
                val pointCardRow = rowVMs.firstOrNull { it.identifier == rowVMId }
                execEvent2(
                    eventHandler,
                    pointCardRow?.rowDataMap2,
                ) {}
            } else {
                val data = mutableListOf<DataVM>().also { mm ->
                    if (point != null) {
                        for (v in point) {
                            mm.add(MemoryVM(v.key, v.value))
                        }
                    }
                }
                execEvent2(eventHandler, data, {})
            }
        }

        // Card content uses the trigger "onclicked" from the card's own event list, which differs
        // from the "onclick" trigger built in pointClick.
        val eventHandler = card.eventList?.firstOrNull { it.trigger=="onclicked" } ?: return
        execEvent(eventHandler)
    }

    /**
     * 周边检索
     */
    override fun searchAround(currentLocation: Pair<Double, Double>) {
        // The location argument is not read; the bean's "searcharound" event runs if configured,
        // and otherwise the load event runs again.
        val searchAround = theModel.eventList.firstOrNull { it.trigger == "searcharound" }
        if (searchAround != null) {
            execEvent2(searchAround) {}
        } else {
            execOnLoad2()
        }
    }

    /**
     * 回到我的位置
     */
    override fun backToLocation() {
        // Without a "backtomylocation" event, this does nothing.
        val searchAround = theModel.eventList.firstOrNull { it.trigger == "backtomylocation" }
        if (searchAround != null) {
            execEvent2(searchAround) {}
        }
    }

    override fun updateCurrentLocation(currentLocation:Pair<Double, Double>) {
        // The qualified this is needed because the parameter shadows the property;
        // fetchControlValue then reports this position.
        this@FormItineraryMapViewModel.currentLocation = currentLocation
    }

    override fun isSearchAroundEnable(): Boolean {
        // These flags are read from the bean on every call, so they reflect its current values
        // rather than a copy made at setup.
        return theModel.enableSearchAround
    }

    override fun isLegendToggleEnable(): Boolean {
        return theModel.enableLegendToggle
    }

    override fun isInfoCardEnable(): Boolean {
        return theModel.enableInfoCard
    }

    override fun isListModeEnable(): Boolean {
        return theModel.enableListMode
    }

    override fun isPathEnable(): Boolean {
        return theModel.enablePath
    }
}
