package com.ixrenix.apaas.widget.view.address

/** What the location control asks of its view model: locate again. */
interface NuLocViewAction {
    fun locAction()
}
