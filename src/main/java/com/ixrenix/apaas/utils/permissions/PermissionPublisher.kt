/*
 * Pairs a permission name with the callback awaiting its result; equality and hashing use only the
 * name, so the callback plays no part in comparisons.
 */
package com.ixrenix.apaas.utils.permissions

class PermissionPublisher(val name: String, val completionHandler: (name: String, isGranted: Boolean, shouldShowRequestPermissionRationale: Boolean) -> Int) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        other as PermissionPublisher

        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }
}
