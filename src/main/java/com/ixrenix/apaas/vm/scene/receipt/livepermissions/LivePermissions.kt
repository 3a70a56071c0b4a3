package com.ixrenix.apaas.vm.scene.receipt.livepermissions

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData

/**
 * Asks for permissions through a headless LiveFragment and hands the result back as LiveData.
 */
class LivePermissions(private val fragment: Fragment) {

    fun request(vararg permissions: String): LiveData<PermissionResult> {
        val fm = fragment.childFragmentManager
        var live = fm.findFragmentByTag(TAG) as LiveFragment?
        if (live == null) {
            live = LiveFragment()
            fm.beginTransaction().add(live, TAG).commitNow()
        }
        live.requestPermissions(arrayOf(*permissions))
        return live.liveData
    }

    companion object {
        private const val TAG = "LivePermissions"
    }
}
