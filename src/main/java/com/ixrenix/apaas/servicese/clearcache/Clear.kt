/*
 * One cache-clearing step, run by ClearCache.flush.
 */
package com.ixrenix.apaas.servicese.clearcache

interface Clear {
    abstract fun run()
}
