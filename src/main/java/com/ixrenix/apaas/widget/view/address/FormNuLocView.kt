/*
 * Shows a location field in a form, with an address line, an optional place name, a map with the
 * located point and, when a base point is set, the distance to it. Results arrive through refresh,
 * onSuccess, onFailed and onNormal. Each of these hides the loading view, updates the text and
 * redraws the map overlay, and the results with a location then recompute the distance in
 * dealWithBaseLoc. The refresh button on the map calls the action's locAction and stays in
 * refreshing state until onSuccess or onFailed re-enables it. Map lifecycle calls are passed to
 * the map, and screenshot support swaps the live map for a captured bitmap.
 */
package com.ixrenix.apaas.widget.view.address

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ThemeColor
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.view.ICustomScreenshot
import com.ixrenix.apaas.lbs.LocationUtil
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.location.LocationPoiValue
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.lbs.map.QuaroraMapView
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.view.FormBaseConstraintLayout
import com.ixrenix.apaas.widget.view.layout.NotRebuildViewProtocol
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class FormNuLocView(
    context: Context,
    mode: String,
    attribute: ViewAttribute,
    action: NuLocViewAction,
    model: ViewBean
) :
    FormBaseConstraintLayout(context, mode, 1, model), NuLocViewBehavior,
    NotRebuildViewProtocol, ICustomScreenshot {

    /**
     * Kotlin runs property initializers in declaration order before the init block, so this
     * default exists only until init replaces it with the constructor's attribute.
     */
    private var attr = ViewAttribute()
    private var vmAction = action
    var viewObservable: ViewObservable? = null
    /**
     * Set to true when the refresh button starts a new location request and back to false by
     * enableReLoc on success or failure.
     */
    private var isReLoc = false
    private var currentLocationValue: LocationValue? = null
    /**
     * Written by dealWithBaseLoc and shown in the range text with the metre unit.
     */
    private var distanceWithRange = 0f //与基准定位点的距离
    /**
     * Nullable, and every use goes through ?., so the location text still updates when the layout
     * has no map.
     */
    internal var view_map: QuaroraMapView? = null
    private lateinit var view_content: LinearLayout
    private lateinit var view_loading: View //加载动画
    private lateinit var view_refresh: RefreshView //重新定位按钮
    private lateinit var icCompactMode: ImageView
    private lateinit var tv_range: TextView
    private lateinit var tv_poi: TextView
    private lateinit var tv_address: TextView
    private lateinit var layoutMap: FrameLayout
    private lateinit var layoutAddr: LinearLayout
    private var colorPrimary: Int = 0

    /**
     * attr must be assigned before init() runs, because init() reads the title, showpoi, visible,
     * require and readonly flags from it.
     */
    init {
        attr = attribute
        vmAction = action
        init()
    }

    /**
     * Base point as raw strings; getBaseLocViewData parses latitude and longitude as Double and
     * range as Int, while strict is only stored here.
     */
    class Datum {
        var latitude: String? = null
        var longitude: String? = null
        var range: String? = null
        var strict: String? = null
    }
    class ViewAttribute {
        var title: String? = null
        var showpoi = false
        var require = false
        var visible = true
        var displayType: String = ""
        var readonly: Boolean = false
        var baseLoc: Datum? = null
    }

    /**
     * All setters change one ViewAttribute, and create passes that same object to the view, so
     * setters called after create change the created view's attributes too.
     */
    class Builder {
        private var attr: ViewAttribute = ViewAttribute()
        fun setShowPoi(showpoi: Boolean): Builder {
            attr.showpoi = showpoi
            return this
        }

        fun getShowPoi(): Boolean {
            return attr.showpoi
        }

        fun setVisible(visible: Boolean): Builder {
            attr.visible = visible
            return this
        }

        fun setReadOnly(readonly: Boolean): Builder {
            attr.readonly = readonly
            return this
        }

        fun setTitle(title: String): Builder {
            attr.title = title
            return this
        }

        fun getTitle(): String? {
            return attr.title
        }

        fun setRequire(isRequire: Boolean): Builder {
            attr.require = isRequire
            return this
        }

        fun getRequire(): Boolean {
            return attr.require
        }

        fun getBaseLoc(): Datum? {
            return attr.baseLoc
        }

        fun setDisplayType(displayType: String): Builder {
            attr.displayType = displayType
            return this
        }

        fun setDatum(
            latitude: String,
            longitude: String,
            range: String,
            strict: String? = null
        ): Builder {
            // Each call replaces any earlier Datum completely; bad number strings are not checked
            // here and only make getBaseLocViewData return null later.
            attr.baseLoc = Datum()
            attr.baseLoc!!.latitude = latitude
            attr.baseLoc!!.longitude = longitude
            attr.baseLoc!!.range = range
            attr.baseLoc!!.strict = strict
            return this
        }

        fun create(
            context: Context,
            mode: String,
            action: NuLocViewAction,
            model: ViewBean
        ): FormViewBehavior<LocationValue> {
            return FormNuLocView(context, mode, attr, action, model)
        }
    }

    private fun init() {
        // The context must be an Activity, otherwise this cast throws before any view is set up.
        QuaroraLBSService.ensureMapPermission(context as Activity) { }
        val typedArray = context.theme.obtainStyledAttributes(
            intArrayOf(
                android.R.attr.colorPrimary
            )
        )
        // Falls back to black when the theme does not define colorPrimary.
        colorPrimary = typedArray.getColor(0, Color.BLACK)
        typedArray.recycle()
        // The views must be looked up here first, because every later step and callback uses these
        // lateinit fields.
        tv_range = findViewById(R.id.formview_loc_range)
        tv_poi = findViewById(R.id.formview_location_poi)
        tv_address = findViewById(R.id.formview_location_address)
        layoutMap = findViewById(R.id.layout_map)
        layoutAddr = findViewById(R.id.layout_addr)
        view_map = findViewById(R.id.formview_location_map)
        view_content = findViewById(R.id.formview_location_content)
        view_loading = findViewById(R.id.formview_location_loading)
        icCompactMode = findViewById(R.id.ic_compact)

        val iconOrigin = IconDataManager.getIconOrigin(context, "list_adress", context.getColor(R.color.primary), 16, false)
        // When the icon cannot be built, the image view keeps whatever the layout gave it.
        iconOrigin?.let {
            icCompactMode.setImageBitmap(it)
        }

        attr.title?.let { setTitle(it) }
        // With a place name shown, the address drops to smaller secondary text below it.
        if (attr.showpoi) {
            tv_address.setTextSize(12f)
            tv_address.setTextColor(context.getColor(R.color.text2))
        }
        //是否立即触发定位权限
        if (attr.visible) {
            // Hidden fields skip this, so the system location check only runs for visible fields.
            QuaroraLBSService.checkSysLbsSettingAndSetup(context)
        }

        //描述定位刷新view，添加到地图view上
        view_refresh = RefreshView(context)
        view_refresh.addListener(object : RefreshViewListener {
            override fun onClick(view: RefreshView) {
                //判断是否开启系统定位开关
                if (QuaroraLBSService.checkSysLbsSettingAndSetup(context)) {
                    disableReLoc()
                    vmAction.locAction()
                }
            }
        })
        // A 32dp square button in the map's top right corner, 8dp from the top and right edges.
        val parmsWidth = DisplayUtil.dp2px(32f)
        val parmsHeight = DisplayUtil.dp2px(32f)
        val params = FrameLayout.LayoutParams(parmsWidth, parmsHeight)
        params.gravity = Gravity.END
        params.rightMargin = DisplayUtil.dp2px(8f)
        params.topMargin = DisplayUtil.dp2px(8f)
        view_map?.addView(view_refresh, params)

        // The "free" mode keeps the layout as it is, "compact" hides the map and opens details in
        // a dialog, and any other mode uses the full content view.
        when (getMode()) {
            "free" -> {

            }
            "compact" -> {
                layoutMap.visibility = GONE
                layoutAddr.setOnClickListener {
                    // Tapping does nothing until a location value has arrived through refresh or
                    // onSuccess.
                    currentLocationValue?.let { value ->
                        val dialog = NuLocCompactDialog(context, attr.title?:"", value, attr.showpoi, getBaseLocViewData())
                        dialog.show()
                    }
                }
            }
            else -> {
                fullContentView()
            }
        }
        // These calls come after view_refresh is created, because setReadonly changes its
        // visibility.
        setRequired(attr.require)
        setReadonly(attr.readonly)
    }

    /**
     * Called after every result so the loading view never stays on; in compact mode the address
     * icon takes its place.
     */
    private fun relayoutIcon() {
        view_loading.visibility = View.GONE
        if (getMode() == "compact") {
            icCompactMode.visibility = View.VISIBLE
        }
    }

    private fun disableReLoc() {
        isReLoc = true
        view_refresh.setRefreshStatus(RefreshStatus.REFRESHING)
    }

    private fun enableReLoc() {
        view_refresh.setRefreshStatus(RefreshStatus.NORMAL)
        isReLoc = false
    }

    fun setTitle(title: String) {
        attr.title = title
        setTitleText(title)
    }

    override fun initContentView(context: Context): View {
        return LayoutInflater.from(context).inflate(R.layout.layout_location_view, this, false)
    }

    /**
     * In readonly mode the required mark stays hidden, but attr.require keeps the value so
     * setReadonly(false) can restore it. Turning required off also clears any error shown.
     */
    override fun setRequired(isRequire: Boolean) {
        attr.require = isRequire
        if (attr.readonly) {
            setViewRequire(false)
        } else {
            setViewRequire(isRequire)
        }

        if (!isRequire) {
            refreshViewAfterValidate(true, "")
        }

    }

    /**
     * Readonly hides the refresh button and any error, and the required mark goes back to
     * attr.require when readonly is turned off.
     */
    override fun setReadonly(readonly: Boolean) {
        setReadOnly(readonly)
        attr.readonly = readonly
        view_refresh.visibility = if (readonly) View.GONE else View.VISIBLE
        if (readonly) {
            setViewRequire(false)
            refreshViewAfterValidate(true, "")
        } else {
            setViewRequire(attr.require)
        }
    }

    /**
     * A null base point hides the distance row and clears the map at once, while a new base point
     * only appears at the next dealWithBaseLoc.
     */
    fun setDatum(loc: Datum?) {
        attr.baseLoc = loc
        if (attr.baseLoc == null) {
            tv_range.visibility = View.GONE
            view_map?.clear()
        }
    }

    /**
     * Text is cleared first, so null data or a null value leaves an empty address and keeps the
     * previous currentLocationValue.
     */
    override fun refresh(data: FormViewData<LocationValue>?) {
        getErrorTextView().visibility = View.GONE
        tv_address.text = ""
        tv_address.visibility = View.VISIBLE
        relayoutIcon()
        data?.value?.let {
            currentLocationValue = it
            it.address?.let { address ->  tv_address.text = address }
            if (attr.showpoi) {
                if (it.poiname.isNullOrBlank()) {
                    tv_poi.visibility = View.GONE
                } else {
                    tv_poi.visibility = View.VISIBLE
                    tv_poi.text = it.poiname
                }
            }
            view_map?.clear()
            view_map?.showOverLay(it)
            currentLocationValue?.let { dealWithBaseLoc(it) }
        }
        viewObservable?.onViewHeightChange()
    }

    override fun onSuccess(value: LocationValue?) {
        enableReLoc()
        getErrorTextView().visibility = View.GONE
        tv_address.visibility = View.VISIBLE
        // value must not be null. An exception code of "1" shows the fail text and keeps the
        // previous currentLocationValue, but the map still draws this value below.
        if (value!!.exception != null && value.exception == "1") {
            tv_address.text = context.getString(R.string.address_locate_fail)
        } else {
            currentLocationValue = value
            if (attr.showpoi) {
                if (value.poiname.isNullOrBlank()) {
                    tv_poi.visibility = View.GONE
                } else {
                    tv_poi.visibility = View.VISIBLE
                    tv_poi.text = value.poiname
                }
            }
            tv_address.text = value.address
            viewObservable?.onViewHeightChange()
        }
        //刷新界面定位icon
        relayoutIcon()
        view_map?.clear()
        // The map is cleared now, and the overlay and distance are drawn 200 ms later on the map's
        // message queue.
        view_map?.postDelayed({
            view_map?.showOverLay(value)
            dealWithBaseLoc(value)
        }, 200)

    }

    override fun onFailed(failMsg: String?) {
        enableReLoc()
        tv_poi.visibility = View.GONE
        // A null message is shown as the text "null", because toString is called on the nullable
        // string.
        tv_address.text = failMsg.toString()
        tv_address.visibility = View.VISIBLE
        //刷新界面定位icon
        relayoutIcon()
        if (attr.baseLoc != null) {
            tv_range.visibility = View.GONE
        }
        view_map?.showInitLoc()
    }

    /**
     * Returns to the idle look; currentLocationValue is kept, so the compact dialog still opens
     * with the last value.
     */
    override fun onNormal() {
        getErrorTextView().visibility = View.GONE
        tv_poi.visibility = View.GONE
        tv_address.text = ""
        tv_address.visibility = View.VISIBLE
        view_refresh.setRefreshStatus(RefreshStatus.NORMAL)
        relayoutIcon()
        view_map?.showInitLoc()
    }

    override fun getView(): View {
        return this
    }

    override fun refreshViewAfterValidate(isLegal: Boolean, failMsg: String?) {
        // In readonly mode the error stays hidden even when validation fails. The text is set
        // either way, and a null message becomes "null".
        getErrorTextView().visibility = if (isLegal || attr.readonly) View.GONE else View.VISIBLE
        getErrorTextView().text = failMsg.toString()
        viewObservable?.onViewHeightChange()
    }

    /**
     * Example: a distance of 150.0 with range 100 shows the warning text with "150.0" in orange. A
     * distance of 80.5 shows the plain distance text, and 0 or less shows the at-point text.
     */
    fun dealWithBaseLoc(value: LocationValue) {
        val basePointData = getBaseLocViewData()
        tv_range.visibility = if (basePointData == null) View.GONE else View.VISIBLE
        basePointData?.let { baseLoc ->
            view_map?.showBaseLoc(baseLoc)
            distanceWithRange = LocationUtil.getDistanceBetweenTwoPoints(
                baseLoc.point.latitude,
                baseLoc.point.longitude,
                value.latitude,
                value.longitude
            ).toFloat()
            if (distanceWithRange > baseLoc.range) {
                val distanceStr = distanceWithRange.toString()
                val content = "距离定位点${distanceStr}米,请靠近后再刷新定位"
                val contentSpan = SpannableString(content)
                contentSpan.setSpan(
                    ForegroundColorSpan(ThemeColor.xpeOrange()),
                    content.indexOf(distanceStr),
                    content.indexOf(distanceStr) + distanceStr.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                tv_range.text = contentSpan
            } else {
                if (distanceWithRange <= 0f) {
                    tv_range.text = "当前正在定位点旁"
                } else {
                    tv_range.text = "距离定位点 ${distanceWithRange}米"
                }
            }
        }
        viewObservable?.onViewHeightChange()
    }

    /**
     * Any missing or unparseable field throws inside the try and returns null, which hides the
     * range row. For example, range "100.5" fails toInt.
     */
    private fun getBaseLocViewData(): LocationPoiValue? {
        try {
            if (attr.baseLoc != null) {
                val loc = LocationPoiValue()
                loc.point = LocationValue(
                    attr.baseLoc!!.latitude!!.toDouble(),
                    attr.baseLoc!!.longitude!!.toDouble(),
                    ""
                )
                loc.range = attr.baseLoc!!.range!!.toInt()
                return loc
            }
            return null
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    override fun onStart() {

    }

    /**
     * Lifecycle calls are passed straight to the map view so it can pause, resume and save its
     * state with the screen.
     */
    override fun onResume() {
        view_map?.onResume()
    }

    override fun onPause() {
        view_map?.onPause()
    }

    /**
     * Left empty, so background colour requests have no effect on this view.
     */
    override fun setBackgroundColor(color: Int) {

    }

    override fun onLowMemory() {
        view_map?.onLowMemory()
    }

    override fun onSaveState(outState: Bundle?) {
        view_map?.onSaveState(outState)
    }

    /**
     * Resets the button spinner. The map is destroyed only when this view is visible.
     */
    override fun release() {
        Log.d("FormNuLocView", "${view_map.toString()} release ${visibility == View.VISIBLE}")
        view_refresh.setRefreshStatus(RefreshStatus.NORMAL)
        if (visibility == View.VISIBLE) {
            view_map?.onDestroy()
        }
    }

    /**
     * Suspends until the map bitmap is captured, or returns at once without a map. The bitmap is
     * set and the live map hidden on the main looper, and restoreScreenshot undoes both
     * afterwards.
     */
    override suspend fun prepareScreenshot() {
        suspendCoroutine { cont ->
            val mapView = view_map
            if (mapView == null) {
                cont.resume(Unit)
                return@suspendCoroutine
            }
            mapView.getMapScreenShot { bitmap ->
                Handler(Looper.getMainLooper()).post {
                    view_map?.snapshotBitmap = bitmap
                    view_map?.setMapVisibility(false)
                    cont.resume(Unit)
                }
            }
        }
    }

    /**
     * Drops the captured bitmap and shows the live map again, reversing prepareScreenshot.
     */
    override fun restoreScreenshot() {
        view_map?.snapshotBitmap = null
        view_map?.setMapVisibility(true)
    }
}
