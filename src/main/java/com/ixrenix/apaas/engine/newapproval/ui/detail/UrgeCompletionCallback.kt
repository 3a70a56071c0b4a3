/*
 * Reports the outcome of an urge request with short toasts. On failure, the base failHandler runs
 * before the failure toast appears.
 */
package com.ixrenix.apaas.engine.newapproval.ui.detail

import android.widget.Toast
import com.ixrenix.apaas.utils.CompletionCallback

class UrgeCompletionCallback(
    private val activity: DetailActivity,
) : CompletionCallback<String> {
    override fun successHandler(result: String) {
        Toast.makeText(activity, "已催办", Toast.LENGTH_SHORT).show()
    }

    override fun failHandler(e: Exception) {
        super.failHandler(e)
        Toast.makeText(activity, "催办失败", Toast.LENGTH_SHORT).show()
    }
}
