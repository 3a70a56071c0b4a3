/*
 * Callbacks from LightFormDialog: which option was tapped, then the dismissal, with whether a tap
 * caused it.
 */
package com.ixrenix.apaas.android.lightform

interface LightFormDialogDelegate {

    fun onDismiss(fromUser : Boolean)

    fun onClickCamera()

    fun onClickAlbum()
}
