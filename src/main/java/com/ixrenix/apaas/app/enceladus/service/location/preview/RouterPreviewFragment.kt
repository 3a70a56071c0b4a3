/*
 * Shows one day's recorded route as a textured polyline on an AMap map, with two buttons that step
 * the day back or forward. onCreateView inflates and binds the views, then onActivityCreated gets
 * the view model, runs init to wire listeners and the observer, and loads today's data. Each load
 * clears the map and asks the view model for the chosen date, and the liveResultList observer
 * draws whatever points it posts. currentDate is shared mutable state changed by both day buttons
 * and read for the date label.
 */
package com.ixrenix.apaas.app.enceladus.service.location.preview

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.PolylineOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixrenix.apaas.app.enceladus.R
import com.ixrenix.apaas.app.enceladus.service.location.TaskUploadReceiver

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RouterPreviewFragment : Fragment() {

    companion object {
        fun newInstance() = RouterPreviewFragment()
    }

    private lateinit var viewModel: RouterPreviewViewModel

    internal lateinit var mapView : MapView
    private lateinit var dateHint: TextView
    private lateinit var preDay: ImageButton
    private lateinit var forwardDay: ImageButton
    private lateinit var testBtn: FloatingActionButton


    private lateinit var currentDate: Calendar
    /**
     * Formats dates as four-digit year, two-digit month and two-digit day, separated by dashes.
     */
    private val simpleFormat = SimpleDateFormat("yyyy-MM-dd", Locale.SIMPLIFIED_CHINESE)
    private lateinit var testReceiver: TaskUploadReceiver
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.router_preview_fragment, container, false)
        mapView = view.findViewById(R.id.mapView)
        // Passes null instead of savedInstanceState, so no map state is restored from the bundle.
        mapView.onCreate(null)

        dateHint = view.findViewById(R.id.day_hint)
        preDay = view.findViewById(R.id.pre_day)
        forwardDay = view.findViewById(R.id.forward_day)
        testBtn = view.findViewById(R.id.refresh_data)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(this,RouterPreviewViewModelFactory()).get(RouterPreviewViewModel::class.java)
        init()
        // Must follow init(), because currentDate is a lateinit set there and reading it earlier
        // throws.
        loadData(currentDate.time)
    }

    fun init() {
        mapView.onResume()
        testReceiver = TaskUploadReceiver()
        // Receives the "test_upload" broadcast sent by testBtn below; unregistered in onDestroyView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context?.registerReceiver(testReceiver, IntentFilter("test_upload"), Context.RECEIVER_NOT_EXPORTED)
        } else {
            context?.registerReceiver(testReceiver, IntentFilter("test_upload"))
        }
        testBtn.setOnClickListener {
            context?.sendBroadcast(Intent("test_upload"))
        }
        // Keeps the current time of day, and later day steps keep it too; only the date part
        // drives the label.
        currentDate = Calendar.getInstance()
        dateHint.text = simpleFormat.format(currentDate.time)
        preDay.setOnClickListener {
            // Adding to DAY_OF_YEAR rolls over month and year boundaries, so stepping back from
            // the first day of a year lands on the last day of the previous year.
            currentDate.add(Calendar.DAY_OF_YEAR, -1)
            loadData(currentDate.time)
            dateHint.text = simpleFormat.format(currentDate.time)
        }

        forwardDay.setOnClickListener {
            currentDate.add(Calendar.DAY_OF_YEAR, 1)
            loadData(currentDate.time)
            dateHint.text = simpleFormat.format(currentDate.time)
        }

        // Bound to viewLifecycleOwner, so the observer stops when the view is destroyed.
        viewModel.liveResultList.observe(viewLifecycleOwner, Observer {
            GlobalScope.launch(Dispatchers.Main) {
                val locationStyle = MyLocationStyle() // 设置定位的样式
                // The interval is 1000 * 60 * 10 = 600000 ms, which is ten minutes.
                locationStyle.interval(1000 * 60 * 10)

                // A zero stroke width and fully transparent colors hide the accuracy circle around
                // the location marker.
                locationStyle.strokeWidth(0f)
                locationStyle.strokeColor(Color.argb(0, 0, 0, 0))
                locationStyle.radiusFillColor(Color.argb(0, 0, 0, 0))
                locationStyle.showMyLocation(true)
                mapView.map.apply {
                    setMyLocationStyle(locationStyle)

                    // With points, the camera centers on the first point at zoom 16. With an empty
                    // list, the my-location layer is enabled instead, and an empty polyline is
                    // still added.
                    if (it.isNotEmpty()) {
                        moveCamera(CameraUpdateFactory.newLatLngZoom(it[0], 16f))
                    } else {
                        isMyLocationEnabled = true
                    }
                    addPolyline(PolylineOptions().addAll(it).width(16f).geodesic(false).apply {
                        setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.line_texture))
                        setUseTexture(true)

                    })
                }
            }
        })
    }

    private fun loadData(date: Date) {
        // Clearing first removes the previous day's polyline, so routes don't stack; the new one
        // is drawn when liveResultList emits.
        mapView.map.clear()
        viewModel.loadData(date)

    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mapView.onDestroy()
        // Pairs with the registration in init. The receiver is registered once per created view.
        context?.unregisterReceiver(testReceiver)
    }


}
