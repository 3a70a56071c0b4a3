/*
 * A DataVM that carries a name and a code, used for lookups.
 */
package com.ixrenix.apaas.base.component.vm

/**
 *
 ***当前类名：ViewVM
 */
interface ViewVM : DataVM {

    val name : String
    val code : String

}
