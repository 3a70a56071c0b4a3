/*
 * Priority levels; raw is the suffix that LogProbe appends to its type.
 */
package com.ixrenix.apaas.flylog.probe

enum class Priority(val raw: String) {
    d("d"),
    v("v"),
    i("i"),
    w("w"),
    e("e")
}
