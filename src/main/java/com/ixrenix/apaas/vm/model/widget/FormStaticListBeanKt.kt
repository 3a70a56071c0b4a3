/*
 * Removes the four flex keys from a JSON object in place and returns that same object.
 */
@file:JvmName("FormStaticListBeanKt")

package com.ixrenix.apaas.vm.model.widget

import com.google.gson.JsonObject

internal fun JsonObject.stripFlexParams(): JsonObject = apply {
    remove("flex")
    remove("flexgrow")
    remove("flexshrink")
    remove("flexbasis")
}
