/*
 * Shows a map of track points and a header panel inside a form, and exposes their values to form
 * scripts. A form update arrives as a map whose entry under the setter's key is either a header
 * map or a list of point rows. For a list, the session templates are rebuilt from the model's
 * template, each row becomes a point in its session, and the whole map is handed to the view.
 * Marker taps record a section and row, which getFocusRowIndexPath and
 * getArrayRowControlValueByName later read back against the same session and point maps.
 */
package com.ixrenix.quarora.form.viewmodel

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.amap.api.maps.model.LatLng
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelRenderer
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.FCControlProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.form.model.FormIndexPath
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueSetter
import com.ixrenix.apaas.engine.uiflycode.model.FCSetter
import com.ixrenix.apaas.lbs.NavigationRouter
import com.ixrenix.apaas.utils.translate
import com.ixrenix.smartsfa.R
import com.ixrenix.quarora.form.model.TrackMapBean
import com.ixrenix.quarora.track.bean.PointTemplate
import com.ixrenix.quarora.track.bean.TrackTemplateBean
import com.ixrenix.quarora.track.view.TrackMapView
import java.lang.ref.WeakReference

class TrackMapViewModel : FormViewModel(), ComplexValueProtocol, SimpleValueProtocol,
    TrackFCProtocol, TrackPointFCProtocol, FCControlProtocol {

    /**
     * Session beans keyed by their datakey; setupTemplate puts a fresh bean with no points under
     * each datakey, and setTrackViewData then appends points to it.
     */
    private val trackTemplateBeanMap = HashMap<String, TrackTemplateBean<Any, Any>>()

    /**
     * Template index to datakey, so a section number from an index path can find its session bean.
     */
    private val sessionDataKey = HashMap<Int, String>()

    /**
     * Both stay -1 until the marker focus callbacks report a touch.
     */
    private var currentSectionClick = -1
    private var currentRowClick = -1

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Throws ClassCastException if the bound model is not a TrackMapBean.
     */
    private fun getTheModel(): TrackMapBean {
        return model as TrackMapBean
    }

    /**
     * The three listeners are fields initialised at construction, so they are already set when the
     * view is built here.
     */
    override fun initView(context: Context): FormViewBehavior<*> {
        return TrackMapView.TrackViewBuilder(context).apply {
            setTemplate(getTheModel().template)
            setOnLocationListener(locationListener)
            setOnMarkerFocus(markerFocus)
            setDelegate(delegate)
        }.create()
    }

    /**
     * Only the two current-position components are answered; any other component, a missing
     * location or a different view type yields "". A latitude of 31.2 is returned as "31.2".
     */
    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        val view = behavior as? TrackMapView<*, *> ?: return ""
        var result = ""
        when (propertyMixture?.component ?: "") {
            "current_latitude" -> {
                result = view.getCurrentLocation()?.let { l ->
                    l.latitude.toString()
                } ?: ""
            }
            "current_longitude" -> {
                result = view.getCurrentLocation()?.let { l ->
                    l.longitude.toString()
                } ?: ""
            }
        }
        return result
    }

    /**
     * Only array setters yield a SetterMixture; for any other setter the key name is null, so
     * updateValue usually falls through to clearing the map.
     */
    override fun updateControlValue(value: Any?, setter: FCSetter?) {
        var setterMixture: SetterMixture? = null
        when (setter) {
            is FCArrayControlValueSetter -> {
                setterMixture = SetterMixture(setter)
            }
        }
        updateValue(UpdateValue(value), setterMixture)
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
    }

    /**
     * Takes the entry under the setter's key name: a map fills the header, a list redraws the
     * points, and anything else clears both. For example, with key "track", {"track": [row, row]}
     * takes the list path.
     */
    override fun updateValue(value: UpdateValue, setterMixture: SetterMixture?) {
        behavior ?: return
        if (!value.dataIsMap()) {
            return
        }
        val view = behavior as TrackMapView<*, *>
        val dataMap = value.convertToMap()
        var rawData: Any? = null
        if (dataMap != null) {
            rawData = dataMap[setterMixture?.keyName]
        }
        val dealValue = UpdateValue(rawData)
        if (dealValue.dataIsMap()) {
            // The view is reset before the new header data is applied.
            view.resetView()
            setTopViewData(dealValue.convertToMap())
        } else if (dealValue.dataIsList()) {
            view.hintBottom()
            // Markers and lines are removed before redrawing, so points from an earlier update do
            // not remain.
            view.clearAllPointAndLine()
            setTrackViewData(setterMixture, dealValue.convertToList())
        } else {
            view.clearAllPointAndLine()
            view.resetView()
        }
    }

    /**
     * 返回点击位置
     * key -> section, row
     */
    override fun getFocusRowIndexPath(): Map<String, Any> {
        // Returns {section=1, row=3} after a touch on session 1, row 3, and {section=-1, row=-1}
        // before any touch.
        return linkedMapOf<String, Any>("section" to currentSectionClick, "row" to currentRowClick)
    }

    /**
     * Resolves section to datakey, datakey to session bean, row to point, then the control name to
     * a code. Any missing link returns "" rather than null.
     */
    override fun getArrayRowControlValueByName(indexPath: Map<*, *>?, ctrlName: String?): Any? {
        val indexPathA = FormIndexPath(indexPath)
        val sessionModelKey = sessionDataKey[indexPathA.section] ?: ""
        val sessionModel = trackTemplateBeanMap[sessionModelKey] ?: return ""
        val trackPoints = sessionModel.trackPoints
        val rowModel = trackPoints[indexPathA.row] ?: return ""

        // The code depends on both the session key and the point's type, because each point type
        // has its own content layout.
        val ctrlCode = getTheModel().getCtrlCode(sessionModelKey, rowModel.type, ctrlName)
        val data = rowModel.formViewDataMap[ctrlCode] ?: return ""

        return data.value ?: ""
    }

    /**
     * Only "0" resumes the map; every other value, null included, pauses it.
     */
    override fun setHidden(hidden: String?) {
        super.setHidden(hidden)
        if (hidden == "0") {
             behavior?.let { (it as TrackMapView<*, *>).onResume() }
        } else {
             behavior?.let { (it as TrackMapView<*, *>).onPause() }
        }
    }

    override fun onResume() {
        Log.d("NuLoc", "loc pause has been resume")
        behavior?.let { (it as TrackMapView<*, *>).onResume() }
    }

    override fun onPause() {
        Log.d("NuLoc", "loc pause has been called")
        behavior?.let { (it as TrackMapView<*, *>).onPause() }
    }

    /**
     * The base release runs first, then the map view is destroyed.
     */
    override fun release() {
        super.release()
        behavior?.let { (it as TrackMapView<*, *>).onDestroy() }
    }

    /**
     * "onload" locates first and runs execOnLoad2 on both success and failure, or runs it at once
     * when there is no view. "mapNavigation" uses the focused marker, and other triggers go to
     * their configured event.
     */
    override fun execEvent(trigger: String) {
        when (trigger) {
            "onload" -> {
                (behavior as TrackMapView<*, *>?)?.let { view ->
                    view.doLocation(object : TrackMapView.OnLocationListener {
                        override fun onSuccess() {
                            execOnLoad2()
                        }

                        override fun onFailed() {
                            execOnLoad2()
                        }
                    })
                } ?: execOnLoad2()
            }

            "mapNavigation" -> {
                (behavior as TrackMapView<*, *>?)?.let { view ->
                    val currentMarker = view.currentMarker
                    // Navigation is offered only when the focused marker carries a track point
                    // bean.
                    val pointModel = view.currentMarker?.`object` as? TrackTemplateBean.TrackPointBean
                    if(pointModel != null){
                        showNavigationRouter(view.context, currentMarker.lat.toString(), currentMarker.lng.toString(), pointModel.customerName)
                    }
                }
            }
            else -> {
                execEvent2(getEvent(trigger))
            }
        }
    }

    private fun setTopViewData(headerData: Map<String, Any?>?) {
        (behavior as? TrackMapView<*, *>)?.setTopData(headerData)
    }

    /**
     * Templates are rebuilt even when the list is null or empty, but in that case the view is not
     * refreshed.
     */
    private fun setTrackViewData(
        setterMixture: SetterMixture?,
        trackData: List<Map<String, Any?>>?
    ) {
        setupTemplate()
        trackData ?: return
        if (trackData.isEmpty()) {
            return
        }
        trackData.forEach { row ->
            val trackPoint = TrackTemplateBean.TrackPointBean()
            trackPoint.formViewDataMap = formatData(setterMixture, row)
            // Coordinates are read as strings; a numeric value in these fields would fail the
            // cast.
            val lat = row["latitude"] as String?
            var lon = row["longitude"] as String?
            if (row.containsKey("longtitude")) {
                lon = row["longtitude"] as String?
            }
            // Rows with an empty or "undefined" coordinate get no point.
            if (TextUtils.isEmpty(lat) ||
                "undefined" == lat ||
                TextUtils.isEmpty(lon) ||
                "undefined" == lon
            ) {
                return@forEach
            }
            // If parsing fails, for example on "abc", latLng stays unset but the point is still
            // added below.
            try {
                trackPoint.latLng = LatLng(lat?.toDouble() ?: 0.0, lon?.toDouble() ?: 0.0)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            trackPoint.seq = row["seq"]?.toString()

            // A missing visittype becomes the string "null", because toString is called on the
            // nullable value.
            trackPoint.type = row["visittype"].toString()
            trackPoint.customerName = row["customername"] as String?

            val pointIcon = row["icon"] as String?
            if (!TextUtils.isEmpty(pointIcon)) {
                trackPoint.pointIcon = pointIcon
            }
            val dataKey = row["linetype"] as String?
            trackPoint.dataKey = dataKey
            // Every row's linetype must name a datakey registered by setupTemplate; a row with a
            // missing or unknown linetype is skipped.
            val trackPointTemplate = dataKey?.let { trackTemplateBeanMap[it] } ?: return@forEach
            trackPoint.session = trackPointTemplate.session
            // The row index is the point's position within its own session, so the third accepted
            // point of a session gets row 2.
            trackPoint.row = trackPointTemplate.trackPoints.size
            trackPointTemplate.trackPoints.add(trackPoint)
        }
        // Refreshes with every session, including sessions that received no rows.
        behavior?.refresh(FormViewData(trackTemplateBeanMap))
    }


    // Looks up the control code by name in the first point layout of the first session that has points
    private fun findVMInPoint(self: TrackMapViewModel, ctrlName: String): String? {
        // Returns from the first session that has any points, even when the name is not found
        // there, so later sessions are never searched.
        self.getTheModel().template?.forEach {
            if (it.points.isNullOrEmpty().not()) {
                val contentLayout = it.points[0]?.contentlayout
                return contentLayout?.findModelWithName(ctrlName)?.code
            }
        }
        return null
    }

    /**
     * Maps each setter property's value from the row onto a control code. For example, a property
     * with key "customername" and control code "c1" yields {"c1": row["customername"]}. A null
     * setter gives an empty map, and a later property with the same code overwrites an earlier
     * one.
     */
    private fun formatData(
        setterMixture: SetterMixture?,
        pointData: Map<String, Any?>
    ): Map<String, FormViewData<Any>> {
        val formatDataMap = linkedMapOf<String, FormViewData<Any>>()
        setterMixture?.properties?.forEach {
            val dataProtocol = it.protocol
            // The property's own control code is preferred over a lookup by name; a property with
            // neither is skipped.
            val controlCode = dataProtocol?.ctrl?.code ?: findVMInPoint(this, it.ctrlName)
            ?: return@forEach
            formatDataMap[controlCode] = FormViewData(pointData[it.keyName])
        }
        return formatDataMap
    }

    private fun setupTemplate() {
        val template = getTheModel().template
        // With no template the existing session maps are kept unchanged.
        if (template.isNullOrEmpty()) {
            return
        }
        val pointTemplateMap = hashMapOf<String, PointTemplate>()
        sessionDataKey.clear()
        for (i in 0 until getTheModel().template.size) {
            val sessionTemplate = getTheModel().template[i]
            val cTemplate = TrackTemplateBean<Any, Any>(i).apply {
                color = sessionTemplate.color
                title = sessionTemplate.title
                name = sessionTemplate.name
                countable = sessionTemplate.countable
                dataKey = sessionTemplate.datakey
                endIcon = sessionTemplate.endicon
                startIcon = sessionTemplate.starticon
            }
            sessionTemplate.points.forEach {
                val viewModel = it.contentlayout
                val contentModel = parserContentLayout(viewModel)
                val pointTemplate = PointTemplate(it.icon, contentModel).apply {
                    setAttendance(it.isAttendance)
                }
                // The key joins datakey and point type, for example "visit" + "1" gives "visit1".
                pointTemplateMap[sessionTemplate.datakey + it.type] = pointTemplate
            }
            trackTemplateBeanMap[sessionTemplate.datakey] = cTemplate
            sessionDataKey[i] = sessionTemplate.datakey
        }
        (behavior as TrackMapView<*, *>).setPointTemplateMap(pointTemplateMap)
    }

    /**
     * The callback is set on the root and its direct children so their events reach this form.
     */
    private fun parserContentLayout(node: ViewBean): FormViewModel? {
        val pointTemplate = ViewModelFactory.makeViewModelTree(node)
        pointTemplate?.formViewModelCallback = formViewModelCallback
        pointTemplate?.subVMs?.forEach {
            it.formViewModelCallback = formViewModelCallback
        }
        return pointTemplate
    }

    /**
     * Used by the view's own location flow: success fires the "onload" event, and failure only
     * shows a toast while the model is alive and has an activity.
     */
    private val locationListener = object : TrackMapView.OnLocationListener {
        override fun onSuccess() {
            execEvent2(getEvent("onload"))
        }

        override fun onFailed() {
            if (!isDestory && activity != null) {
                Toast.makeText(activity, "定位失败".translate(), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Session and row arrive in separate callbacks and are stored independently.
     */
    private val markerFocus = object : TrackMapView.OnMarkerFocus {
        override fun onSessionTouch(session: Int) {
            currentSectionClick = session
        }

        override fun onRowTouch(row: Int) {
            currentRowClick = row
        }
    }

    /**
     * This renders a point's content layout into the card once (its views are kept by the view
     * model), in place of another point type's layout, then pushes each stored value into the
     * simple-value child whose code matches. Children with no stored value are left untouched.
     */
    private val delegate = TrackMapView.TrackViewDelegate { view, model, viewModel ->
        if (viewModel.behavior?.view?.parent == null) {
            (view as FormDynamicView).removeAllViews()
            // Rendering runs only when the layout's view is not attached anywhere, which avoids
            // adding the same view twice.
            ViewModelRenderer.render(view.context as Activity, view, viewModel)
        }
        viewModel.subVMs?.forEach { vm ->
            (vm as? SimpleValueProtocol)?.let {
                // The lookup uses the same control codes that formatData stored for the point.
                val control = model?.formViewDataMap?.get(vm.code)
                control?.value?.let { value ->
                    it.updateValue(value, null)
                }
            }
        }
    }

    private fun showNavigationRouter(context: Context, lat: String, lon: String, title: String) {

        val routeList = ArrayList<Any>()

        // The list of map app titles comes from NavigationRouter and is shown in the dialog for
        // the user to choose from.
        val mapTitlelist = NavigationRouter.getInstance().getMapTitleWithPackageName(context)

        NavigationRouter.getInstance().showNavigationDialog(WeakReference(context),context.getString(R.string.nevigation_select).translate(),mapTitlelist,lat,lon,title)
    }

}
