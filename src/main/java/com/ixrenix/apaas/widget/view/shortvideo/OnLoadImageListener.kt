/*
 * Reports whether an image load finished successfully or failed.
 */
package com.ixrenix.apaas.widget.view.shortvideo

interface OnLoadImageListener {
    fun onSuccess()

    fun onFailed()
}
