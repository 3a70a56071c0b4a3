/*
 * Keyed, named object whose condition value, ObjectValue list and alias start empty and can be
 * reassigned.
 */
package com.ixrenix.apaas.widget.bean

data class ObjectItem(
    val objectkey: String,
    val objectname: String,
    var mConditionvalue:String = "",
    var mValueList:MutableList<ObjectValue> = mutableListOf(),
    var objectalias:String = ""//预留
)
