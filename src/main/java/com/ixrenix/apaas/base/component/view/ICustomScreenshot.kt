package com.ixrenix.apaas.base.component.view

/**
 * A view that swaps in a drawable stand-in before the page is captured and restores itself after.
 */
interface ICustomScreenshot {
    suspend fun prepareScreenshot()
    fun restoreScreenshot()
}
