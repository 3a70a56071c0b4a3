package com.ixrenix.quarora.form.preview

/**
 * Connection states; rawValue is the number that AtomicInteger fields store and compare.
 */
enum class WorkStatus(val rawValue: Int) {
    NONE(0),
    CONNECT(1),
    DISCONNECT(2)

}
