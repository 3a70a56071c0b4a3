/*
 * A form widget that stacks a map view and a list view of itinerary points in one FrameLayout and
 * shows only one at a time. Callers set it up through chained setters, then call initContentView
 * to build both children. After that, refresh pushes the form value, cast to a list of ViewPoint,
 * into them. Both children share one ParentViewOperation, which reads this widget's legend lists,
 * toggles selected point types, switches which child is visible and forwards filter changes from
 * one view to the other. resumeMap, pauseMap and destroyMap pass host lifecycle calls on to the
 * map held by the map view.
 */
package com.ixrenix.apaas.widget.view.itinerarymap

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView

/**
 * 货路图组件
 */
class FormItineraryMap(context: Context): FrameLayout(context), FormViewBehavior<Any?> {

    /**
     * initContentView reads this to pick the first visible child, so setDefaultViewSwitchType must
     * run before it to take effect; afterwards only switchView changes it.
     */
    private var viewSwitchType = ViewSwitchType.Map
    private var pathTypes: MutableList<PathTypeData> = mutableListOf()
    private var pointTypes: MutableList<PointTypeData> = mutableListOf()
    private var pointInfoCards: MutableList<PointInfoCard> = mutableListOf()
    /**
     * Keys of legend entries currently shown. setPointTypes seeds it from the isSelected flags,
     * then updatePointTypesSelect toggles it. Toggles do not change those flags, so
     * getSelectedPoint can disagree with this list.
     */
    private val selectedPointTypes = mutableListOf<String>()

    private var mapView: ItineraryMapModeView? = null
    private var listView: ItineraryListModeView? = null

    private var vmOperDelegate: VmOperDelegate? = null

    /**
     * 初始化组件内容视图
     *
     */
    fun initContentView(context: Context?): FormItineraryMap {
        // With a null context no children are created; mapView and listView stay null and every
        // later call that uses them does nothing.
        context?.let {
            // One instance is given to both children so that they act on the same widget state.
            val parentOper = ParentViewOperation()
            mapView = ItineraryMapModeView(it, parentOper)
            listView = ItineraryListModeView(it, parentOper)
            // Both children fill the frame and the list is added second, so it is drawn on top;
            // the hidden one is INVISIBLE, not GONE, so it keeps its layout.
            addView(mapView,LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT))
            addView(listView,LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT))
            when (viewSwitchType) {
                ViewSwitchType.Map -> {
                    mapView?.visibility = View.VISIBLE
                    listView?.visibility = View.INVISIBLE
                }
                ViewSwitchType.List -> {
                    listView?.visibility = View.VISIBLE
                    mapView?.visibility = View.INVISIBLE
                }
            }
        }
        return this
    }

    override fun refresh(data: FormViewData<Any?>?) {
        data?.let {
            // The value is cast without a check, so a non-list value throws ClassCastException. A
            // null data leaves both views as they were.
            mapView?.refreshData(data.value as List<ViewPoint>)
            // The list view only gets data when a delegate is set and reports list mode enabled;
            // without a delegate it is never refreshed.
            if (vmOperDelegate?.isListModeEnable() == true){
                listView?.refreshData(data.value as List<ViewPoint>)
            }
        }
    }

    override fun getView(): View {
        return this
    }

    /**
     * These lifecycle forwards do nothing before initContentView has created the map view.
     */
    fun resumeMap() {
        mapView?.getMap()?.onResume()
    }

    fun pauseMap() {
        mapView?.getMap()?.onPause()
    }

    fun destroyMap() {
        mapView?.getMap()?.onDestroy()
    }

    // 设置地图视图默认的视图类型
    fun setDefaultViewSwitchType(viewSwitchType: ViewSwitchType): FormItineraryMap {
        this.viewSwitchType = viewSwitchType
        return this
    }

    fun setPathTypes(data: List<PathTypeData>): FormItineraryMap {
        // toMutableList copies the list but not its elements, so isSelected changes on the
        // caller's objects are still seen by getSelectedPath.
        this.pathTypes = data.toMutableList()
        return this
    }

    fun setPointTypes(data: List<PointTypeData>): FormItineraryMap {
        this.pointTypes = data.toMutableList()
        this.selectedPointTypes.clear()
        // Replaces any earlier selection. Example: types A (selected), B, C (selected) give
        // selectedPointTypes = [A, C].
        this.selectedPointTypes.addAll(data.filter { it.isSelected }.map {it.key})
        return this
    }

    fun setPointsCard(data: List<PointInfoCard>): FormItineraryMap {
        this.pointInfoCards = data.toMutableList()
        return this
    }

    // 地图视图的VmOperDelegate
    fun setVmOperDelegate(delegate: VmOperDelegate): FormItineraryMap {
        this.vmOperDelegate = delegate
        return this
    }

    /**
     * Reads the isSelected flags on the stored objects, not selectedPointTypes.
     */
    fun getSelectedPath(): List<String>{
        return this.pathTypes.filter { it.isSelected }.map { it.key }
    }

    fun getSelectedPoint(): List<String> {
        return this.pointTypes.filter { it.isSelected }.map { it.key }
    }

    /**
     * The callback surface handed to each child view when it is constructed in initContentView.
     */
    interface MapViewOperation {
        // 修改选中图例
        fun updatePointTypesSelect(key: String)
        // 切换地图显示内容
        fun switchView(viewSwitchType: ViewSwitchType)
        // 根据参数过滤点或路径，同步更新另一视图
        fun updateFilter(fromType: ViewSwitchType, key: String, type: Int)
        // 获取图例列表数据
        val pointTypes: List<PointTypeData>
        // 获取路径信息
        val pathTypes: List<PathTypeData>
        // 获取点信息详情组件
        fun getDetailPointByKey(key: String)
        // 获取地图视图选中图例
        fun getSelectedPointTypes(): List<String>
        // 获取地点信息卡片
        fun getPointInfoCards(): List<PointInfoCard>
        // 获取VmOperDelegate
        val vmDelegate: VmOperDelegate?
    }

    interface SubViewOperation {
        fun refreshData(data: List<ViewPoint>)
    }

    private inner class ParentViewOperation: MapViewOperation {
        /**
         * The first parameter is the view the change came from. From the map, only point filters
         * (type 0) reach the list; a path filter such as updateFilter(Map, "k", 1) changes nothing
         * there. From the list, every type is forwarded to the map.
         */
        override fun updateFilter(viewSwitchType: ViewSwitchType, key: String, type: Int) {
            if (viewSwitchType == ViewSwitchType.Map){
                if (type == TypesOfType.Point.value) {
                    listView?.updateFilter(key, type)
                }
            } else {
                mapView?.updateFilter(key, type)
            }
        }

        override fun switchView(viewSwitchType: ViewSwitchType) {
            // Returns early when the requested view is already showing, so repeated calls do not
            // touch visibility.
            if (this@FormItineraryMap.viewSwitchType == viewSwitchType){
                return
            }
            this@FormItineraryMap.viewSwitchType = viewSwitchType
            when (viewSwitchType) {
                ViewSwitchType.Map -> {
                    mapView?.visibility = View.VISIBLE
                    listView?.visibility = View.INVISIBLE
                }
                ViewSwitchType.List -> {
                    mapView?.visibility = View.INVISIBLE
                    listView?.visibility = View.VISIBLE
                }
            }
        }

        override fun getDetailPointByKey(key: String) {
        }

        override val pathTypes: List<PathTypeData> get() = this@FormItineraryMap.pathTypes

        override val pointTypes: List<PointTypeData> get() = this@FormItineraryMap.pointTypes

        override fun updatePointTypesSelect(key: String) {
            // Each call flips membership of the key: a present key is removed and an absent one is
            // added, so calling twice restores the original state.
            if (selectedPointTypes.contains(key)) {
                selectedPointTypes.remove(key)
            } else {
                selectedPointTypes.add(key)
            }

        }

        /**
         * Returns the live mutable list rather than a copy, so a caller holding it sees later
         * toggles and setPointTypes resets.
         */
        override fun getSelectedPointTypes(): List<String> = selectedPointTypes

        override fun getPointInfoCards(): List<PointInfoCard> = pointInfoCards

        // 获取VmOperDelegate
        override val vmDelegate: VmOperDelegate? get() = vmOperDelegate
    }

    /**
     * Only isListModeEnable is called directly in this class; ParentViewOperation exposes the
     * whole delegate to both children through vmDelegate.
     */
    interface VmOperDelegate{
        // 搜索周边
        fun searchAround(currentLocation: Pair<Double, Double>)
        // 更新当前位置
        fun updateCurrentLocation(currentLocation: Pair<Double, Double>)
        // 路线规划功能开关
        fun isPathEnable(): Boolean
        // 周边服务功能开关
        fun isSearchAroundEnable(): Boolean
        // 地图图例显示开关
        fun isLegendToggleEnable(): Boolean
        // 地图视图列表模式显示开关
        fun isListModeEnable(): Boolean
        // 地图-点-信息卡片功能开关
        fun isInfoCardEnable(): Boolean
        // 地图点点击事件
        fun pointClick(pointId: String, pointTypeKey: String)
        // 卡片点击事件
        fun cardClick(pointId: String, pointTypeKey: String)
        // 卡片绑定数据
        fun bindCardContent(pointId: String, pointTypeKey: String, dynamicView: FormDynamicView)
        // 回到当前位置
        fun backToLocation()
        // 获取地图的static data
        fun getOriginData(): List<ViewPoint>
        // 获取视图观察者
        fun getViewObservable(): ViewObservable
    }

    /**
     * Passes TypesOfType.Path's value (1) as the base type, which is what updateFilter's type
     * argument is compared against.
     */
    data class PathTypeData(
        override val key: String,
        override val text: String,
        override val color: String,
        override var isSelected: Boolean = false,
        val dashed: Boolean = false,
        val identifyStartAndEnd: Boolean = false,
        val enableSeqNum: Boolean = true
    ): BasePointData(TypesOfType.Path.value, key, text, color, isSelected)

    /**
     * Passes TypesOfType.Point's value (0) as the base type; this is the only type that
     * updateFilter forwards from the map to the list.
     */
    data class PointTypeData(
        override val key: String,
        override val text: String,
        override val color: String,
        override var isSelected: Boolean = false,
        val pointType: String,
        val inforcardcode: String,
        val icon: String,
        val iconText: String,
        val displaySign: Boolean = true

        ): BasePointData(TypesOfType.Point.value, key, text, color, isSelected)

    data class PointInfoCard(
        val key: String
    )

    /**
     * type separates points from paths using TypesOfType values; isSelected is a var, so selection
     * is mutated in place on shared instances.
     */
    abstract class BasePointData(open val type: Int, open val key: String, open val text: String, open val color: String, open var isSelected: Boolean = false)

    // 控制视图切换
    enum class ViewSwitchType(val value: Int) {
        Map(0),
        List(1)
    }

    // 数据类型
    enum class TypesOfType(val value: Int) {
        Point(0),
        Path(1)
    }

    enum class TypesOfPointer(val value: String) {
        Location("location"),
        Event("event")
    }

    // 点数据
    data class ViewPoint(
        val key: String,
        val name: String,
        val type: Int = TypesOfType.Point.value,
        val latitude: Double,
        val longitude: Double,
        val iconText: String,
        val icon: String,
        val color: String,
        val pointKey: String,
        val pathKey: String,
        val rowVMId: String = "",
        val showIconInMap: Boolean = true,
        val showTitle: Boolean = false,
        val date:String,
        val isPathPoint: Boolean = false
    )

}
