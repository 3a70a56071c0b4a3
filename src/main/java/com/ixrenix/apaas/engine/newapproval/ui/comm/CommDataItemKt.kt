/*
 * Integer type codes for CommDataItem.type: text, attachment, copy-to.
 */
@file:JvmName("CommDataItemKt")

package com.ixrenix.apaas.engine.newapproval.ui.comm

val COMM_TXT: Int = 0
val COMM_ATTACHMENT: Int = 1
val COMM_COPYTO: Int = 2
