/*
 * Two callbacks that take no arguments: a general callBack and an onClickEvent.
 */
package com.ixrenix.apaas.photolib

interface UpLoadInstantlyListener {
    fun callBack()
    fun onClickEvent()
}
