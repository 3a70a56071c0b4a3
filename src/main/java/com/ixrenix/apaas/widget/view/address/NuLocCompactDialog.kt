package com.ixrenix.apaas.widget.view.address

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.apaas.lbs.location.LocationPoiValue
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.lbs.map.QuaroraMapView
import com.ixrenix.apaas.utils.DisplayUtil

/**
 * The compact location control's detail: its title, the located address (and POI when the control
 * shows POIs) and a map with the position and, when set, the reference point.
 */
class NuLocCompactDialog(
    context: Context,
    private val title: String,
    private val value: LocationValue,
    private val showpoi: Boolean,
    private val baseLoc: LocationPoiValue?
) : Dialog(context) {
    private var mapView: QuaroraMapView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(title)
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        val text = TextView(context)
        text.text = if (showpoi && value.poiname.isNotEmpty()) "${value.poiname}\n${value.address}" else value.address
        root.addView(text)
        val map = QuaroraMapView(context)
        root.addView(map, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(240f)))
        mapView = map
        setContentView(root)
        map.onResume()
        map.showOverLay(value)
        baseLoc?.let { map.showBaseLoc(it) }
        setOnDismissListener { mapView?.onDestroy() }
    }
}
