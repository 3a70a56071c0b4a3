package com.ixrenix.apaas.widget.view.address

import android.os.Bundle
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.lbs.location.LocationValue

/** What the view model tells the location control: the map's lifecycle and the locating state. */
interface NuLocViewBehavior : FormViewBehavior<LocationValue> {
    fun onStart()
    fun onResume()
    fun onPause()
    fun onLowMemory()
    fun onSaveState(outState: Bundle?)
    fun release()
    fun onSuccess(value: LocationValue?)
    fun onFailed(failMsg: String?)
    fun onNormal()
}
