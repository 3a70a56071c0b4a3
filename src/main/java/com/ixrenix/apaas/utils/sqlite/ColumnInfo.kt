/*
 * Records a result column's name and cursor index for reading rows, plus a type code.
 */
package com.ixrenix.apaas.utils.sqlite

class ColumnInfo(val name: String, val type: Int, val index: Int) {
}
