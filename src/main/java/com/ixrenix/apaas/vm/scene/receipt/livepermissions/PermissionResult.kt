/*
 * Sealed outcome of one permission request, posted by LiveFragment; Deny and Rationale carry the
 * denied permission names.
 */
package com.ixrenix.apaas.vm.scene.receipt.livepermissions

sealed class PermissionResult {

    //授权
    object Grant : PermissionResult()

    //拒绝但不再提示
    class Deny(val permissions: Array<String>) : PermissionResult()

    //拒绝
    class Rationale(val permissions: Array<String>) : PermissionResult()

}
