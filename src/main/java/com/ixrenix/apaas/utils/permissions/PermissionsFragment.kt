/*
 * Headless fragment that issues permission requests under a fixed request code and keeps a map
 * from permission name to the publisher awaiting it. Results arriving from the system are matched
 * by name, each publisher is removed before its callback runs, and the callback's Int result is
 * ignored.
 */
package com.ixrenix.apaas.utils.permissions

import android.app.Fragment
import android.content.pm.PackageManager
import android.os.Bundle

class PermissionsFragment : Fragment() {

    companion object {
        public const val PERMISSIONS_REQUEST_CODE = 42
    }

    private val mSubjects = HashMap<String, PermissionPublisher>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retaining the instance keeps the pending map across configuration changes instead of
        // losing it with a recreated fragment.
        retainInstance = true
    }

    fun requestPermissions(permissions: Array<String>) {
        requestPermissions(permissions, PERMISSIONS_REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for other request codes belong to other callers and are ignored.
        if (requestCode != PERMISSIONS_REQUEST_CODE) return

        val shouldShowRequestPermissionRationales = BooleanArray(permissions.size)

        for (i in 0 until permissions.size) {
            shouldShowRequestPermissionRationales[i] = shouldShowRequestPermissionRationale(permissions[i])
        }

        onRequestPermissionsResult(permissions, grantResults, shouldShowRequestPermissionRationales)
    }
    fun onRequestPermissionsResult(permissions: Array<String>, grantResults: IntArray, shouldShowRequestPermissionRationale: BooleanArray) {
        for (i in 0 until permissions.size) {
            var subject = mSubjects[permissions[i]]
            // Processing stops at the first permission with no stored publisher, leaving later
            // entries in this batch unhandled.
            if (subject == null) {
                return
            }

            mSubjects.remove(permissions[i])
            // Any grant result other than PERMISSION_GRANTED counts as denied.
            var granted = grantResults[i] == PackageManager.PERMISSION_GRANTED
            subject.completionHandler(permissions[i], granted, shouldShowRequestPermissionRationale[i])
        }
    }
    fun isGranted(permission: String): Boolean{
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }

    fun isRevoked(permission: String):Boolean {
        return activity.packageManager.isPermissionRevokedByPolicy(permission, activity.packageName);
    }

    fun getSubjectByPermission(permission: String): PermissionPublisher? {
        return mSubjects[permission]
    }

    fun containsByPermission(permission: String): Boolean {
        return mSubjects.containsKey(permission)
    }

    fun setSubjectForPermission(permission: String, subject: PermissionPublisher) {
        mSubjects[permission] = subject;
    }

}
