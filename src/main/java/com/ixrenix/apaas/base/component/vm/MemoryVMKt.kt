@file:JvmName("MemoryVMKt")

package com.ixrenix.apaas.base.component.vm

/**
 *
 ***当前类名：MemoryVMKt
 */

internal fun List<DataVM>.firstMemoryVM(name: String) : MemoryVM? {
    // Skips entries that are not MemoryVM. Returns the first name match, or null if none.
    return this.firstOrNull { if (it is MemoryVM) it.name == name else false } as MemoryVM?
}

internal fun Array<DataVM>.firstMemoryVM(name: String) : MemoryVM? {
    return this.firstOrNull { if (it is MemoryVM) it.name == name else false } as MemoryVM?
}

/**
 * The same lookup called with the array as its first argument.
 */
@JvmName("firstMemoryVMIn")
internal fun firstMemoryVM(vms: Array<DataVM>, name: String): MemoryVM? = vms.firstMemoryVM(name)
