/*
 * Callbacks that DomainDialog uses to report option taps and dismissals.
 */
package com.ixrenix.smart.engine.web

interface DomainDialogDelegate {
    fun onDismiss(fromUser: Boolean)
    fun onClickCamera()
    fun onClickAlbum()
}
