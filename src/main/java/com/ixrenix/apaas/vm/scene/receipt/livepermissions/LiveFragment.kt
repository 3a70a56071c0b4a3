/*
 * Requests runtime permissions from a fragment and reports the outcome through a LiveData.
 * requestPermissions creates a fresh liveData and starts the request, and
 * onRequestPermissionsResult sorts the denied permissions and posts one PermissionResult. Callers
 * must call requestPermissions before observing liveData, because the property is lateinit and is
 * replaced on each request.
 */
package com.ixrenix.apaas.vm.scene.receipt.livepermissions

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData

class LiveFragment : Fragment() {

    private val PERMISSIONS_REQUEST_CODE = 100
    lateinit var liveData: MutableLiveData<PermissionResult>

    // 保存Fragment 横竖屏切换可以保存
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
    }

    /**
     * 权限请求
     */
    fun requestPermissions(permissions: Array<String>) {
        // A new instance per request means observers of an earlier request's liveData receive
        // nothing from this one.
        liveData = MutableLiveData()
        requestPermissions(permissions, PERMISSIONS_REQUEST_CODE)
    }

    /**
     * 权限回调
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            val denies = ArrayList<String>()
            val rationales = ArrayList<String>()

            for (i in grantResults.indices) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (shouldShowRequestPermissionRationale(permissions[i])) {
                        // II. 是否有勾选  拒绝后不再询问
                        rationales.add(permissions[i])
                    } else {
                        denies.add(permissions[i])
                    }
                }
            }

            // An empty grantResults posts nothing. When both lists are filled, Rationale wins:
            // CAMERA denied with a rationale and LOCATION denied without one yields
            // Rationale([CAMERA]).
            if (grantResults.isNotEmpty() && denies.isEmpty() && rationales.isEmpty()) {
                liveData.value = PermissionResult.Grant
            } else {
                // 还没有勾选 拒绝后不再询问
                if (rationales.isNotEmpty()) {
                    liveData.value = PermissionResult.Rationale(rationales.toTypedArray())
                } else if (denies.isNotEmpty()) {
                    // 已经勾选拒绝后不再询问
                    liveData.value = PermissionResult.Deny(denies.toTypedArray())
                }
            }
        }

    }


}
