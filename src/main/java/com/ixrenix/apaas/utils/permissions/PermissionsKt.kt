/*
 * Extension shortcuts on Activity that build a Permissions helper per call; pending state still
 * persists because each helper reuses the activity's tagged fragment.
 */
@file:JvmName("PermissionsKt")

package com.ixrenix.apaas.utils.permissions

import android.app.Activity

public fun Activity.checkPermission(permission: String, completionHandler: (name: String, isGranted: Boolean, shouldShowRequestPermissionRationale: Boolean) -> Int) {
    Permissions(this).request(permission, completionHandler)
}
public fun Activity.checkPermissions(permissions: Array<String>, completionHandler: (name: String, isGranted: Boolean, shouldShowRequestPermissionRationale: Boolean) -> Int) {
    Permissions(this).request(permissions, completionHandler)
}
