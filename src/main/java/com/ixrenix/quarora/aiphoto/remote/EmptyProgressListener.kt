/*
 * Ignores progress updates and keeps the default onResponse, which returns false.
 */
package com.ixrenix.quarora.aiphoto.remote

class EmptyProgressListener : ProgressListener {
    override fun onProgressUpdate(currentNum: Int) {

    }
}
