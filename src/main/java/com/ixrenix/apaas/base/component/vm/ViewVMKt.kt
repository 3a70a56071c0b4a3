/*
 * Finds the first ViewVM in a list or array of DataVM entries, matching either on code or on name.
 * Entries that are not ViewVM are skipped. Null means no entry matched.
 */
@file:JvmName("ViewVMKt")

package com.ixrenix.apaas.base.component.vm

/**
 *
 ***当前类名：ViewVMKt
 */
internal fun List<DataVM>.firstViewVM(code: String) : ViewVM? {
    return this.firstOrNull { if (it is ViewVM) it.code == code else false } as ViewVM?
}

/**
 * The key parameter is compared with code, the same as in the list version.
 */
internal fun Array<DataVM>.firstViewVM(key: String) : ViewVM? {
    return this.firstOrNull { if (it is ViewVM) it.code == key else false } as ViewVM?
}

/**
 * The same lookup called with the array as its first argument.
 */
@JvmName("firstViewVMIn")
internal fun firstViewVM(vms: Array<DataVM>, code: String): ViewVM? = vms.firstViewVM(code)

internal fun List<DataVM>.firstViewVMForName(name: String) : ViewVM? {
    return this.firstOrNull { if (it is ViewVM) it.name == name else false } as ViewVM?
}

internal fun Array<DataVM>.firstViewVMForName(name: String) : ViewVM? {
    return this.firstOrNull { if (it is ViewVM) it.name == name else false } as ViewVM?
}
