/*
 * Runs server-side calls asynchronously, each reporting through a CompletionCallback. Every call
 * takes a name and an input map. submitData and submitQueueData also accept an optional array of
 * file info maps, and submitQueueData adds a title.
 */
package com.ixrenix.apaas.engine.uiflycode.operation

import com.ixrenix.apaas.utils.CompletionCallback

interface ModelOperation {
    fun requestServer(
        name: String,
        input: Map<String, Any>,
        callback: CompletionCallback<Map<String, Any?>>)
    fun submitQueueData(
        title: String,
        name: String,
        input: Map<String, Any>,
        filesInfos: Array<Map<String, Any>>?,
        callback: CompletionCallback<Map<String, Any?>>)

    fun submitData(
        name: String,
        input: Map<String, Any>,
        filesInfos: Array<Map<String, Any>>?,
        callback: CompletionCallback<Map<String, Any?>>)

    /**
     * runLogicScript is the only call here whose callback carries Any instead of a String-keyed
     * map.
     */
    fun runLogicScript(
        name: String,
        input: Map<String, Any>,
        callback: CompletionCallback<Any>)
    fun integrateFlow(
        name: String,
        input: Map<String, Any>,
        callback: CompletionCallback<Map<String, Any?>>)

}
