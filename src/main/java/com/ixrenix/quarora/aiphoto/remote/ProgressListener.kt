/*
 * Progress callback contract; onResponse is suspending and returns false unless an implementer
 * overrides it.
 */
package com.ixrenix.quarora.aiphoto.remote

interface ProgressListener {
    fun onProgressUpdate(currentNum: Int)

    suspend fun onResponse(currentIndex: Int, result: Boolean): Boolean {
        return false
    }
}
