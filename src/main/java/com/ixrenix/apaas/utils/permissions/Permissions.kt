/*
 * Requests runtime permissions for an activity through a headless fragment that is found by tag or
 * added on construction, so every Permissions built for the same activity shares one fragment and
 * its pending callbacks. Requests are sorted per permission: answered at once when already granted
 * or revoked by policy, otherwise registered with the fragment and sent in one batch. The fragment
 * later routes the results back to the stored callbacks.
 */
package com.ixrenix.apaas.utils.permissions

import android.app.Activity

public class Permissions(activity: Activity) {


    companion object {
        private const val TAG = "com.ixrenix.apaas.utils.Permissions"
    }

    private var mPermissionsFragment = getPermissionsFragment(activity)

    private fun getPermissionsFragment(activity: Activity): PermissionsFragment {
        var rxPermissionsFragment = findRxPermissionsFragment(activity)
        if (rxPermissionsFragment == null) {
            rxPermissionsFragment = PermissionsFragment()
            val fragmentManager = activity.fragmentManager
            fragmentManager.beginTransaction()
                    .add(rxPermissionsFragment, TAG)
                    .commitAllowingStateLoss()
            // Runs the add immediately so the fragment is attached, and its activity usable for
            // permission checks, before the constructor returns.
            fragmentManager.executePendingTransactions()
        }
        return rxPermissionsFragment
    }

    private fun findRxPermissionsFragment(activity: Activity): PermissionsFragment? {
        return activity.fragmentManager.findFragmentByTag(TAG) as PermissionsFragment?
    }


    private fun shouldShowRequestPermissionRationaleImplementation(activity: Activity, vararg permissions: String):Boolean {
        for (p in permissions) {
            if (!isGranted(p) && !activity.shouldShowRequestPermissionRationale(p)) {
                return false
            }
        }
        return true
    }


    private fun requestPermissionsFromFragment(permissions: Array<String>) {
        mPermissionsFragment.requestPermissions(permissions)
    }

    private fun isMarshmallow(): Boolean {
        return true
    }

    public fun isGranted(permission: String): Boolean {
        return !isMarshmallow() || mPermissionsFragment.isGranted(permission)
    }

    private fun isRevoked(permission: String): Boolean {
        return isMarshmallow() && mPermissionsFragment.isRevoked(permission)
    }

    public fun onRequestPermissionsResult(permissions: Array<String>, grantResults: IntArray) {
        // A freshly allocated BooleanArray is all false, so every rationale flag passed on is
        // false.
        val mPendingRequests = BooleanArray(permissions.size)
        mPermissionsFragment.onRequestPermissionsResult(permissions, grantResults, mPendingRequests)
    }

    public fun request(permission: String, completionHandler: (name: String, isGranted: Boolean, shouldShowRequestPermissionRationale: Boolean) -> Int) {
        requestImplementation(arrayOf(permission), completionHandler)
    }

    public fun request(permissions: Array<String>, completionHandler: (name: String, isGranted: Boolean, shouldShowRequestPermissionRationale: Boolean) -> Int) {
       requestImplementation(permissions, completionHandler)
    }

    private fun requestImplementation(permissions: Array<String>, completionHandler: (name: String, isGranted: Boolean, shouldShowRequestPermissionRationale: Boolean) -> Int) {
        val list = ArrayList<String>()

        for (permission in permissions) {
            if (isGranted(permission)) {
                // Granted permissions are answered synchronously, before any dialog, with the
                // rationale flag false.
                completionHandler(permission, true, false)
            } else if (isRevoked(permission)) {
                completionHandler(permission, false, false)
            } else if (mPermissionsFragment.getSubjectByPermission(permission) == null) {
                list.add(permission)
                mPermissionsFragment.setSubjectForPermission(permission, PermissionPublisher(permission, completionHandler))
            }
        }


        // An empty batch, such as when every permission was already granted, sends no system
        // request.
        if (!list.isEmpty()) {
            requestPermissionsFromFragment(list.toTypedArray())
        }

    }

}
