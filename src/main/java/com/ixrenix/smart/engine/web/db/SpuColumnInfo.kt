/*
 * Holds one result column's name, type code and cursor index as read-only values.
 */
package com.ixrenix.smart.engine.web.db

class SpuColumnInfo(val name:String, val type:Int, val index: Int) {
}
