/*
 * Turns an exception into a log entry whose content is JSON text. The text holds a hash-code id,
 * the class name, the message, the toString value, up to eight stack frames and a nested chain of
 * causes. parseCause walks the cause chain recursively, and both it and the top level call
 * makeStackTrace, which caps each trace.
 */
package com.ixrenix.apaas.servicese.snoop.bizcontent

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.servicese.snoop.SnoopBizContent

/**
 * @param type:The tracked exception is used to distinguish the exception type and provide a unique ID for specific exceptions
 */
class SnoopException (type: String, e: Exception) : SnoopBizContent(type, "") {



    /**
     * Uses "Exception" as the type when none is given.
     */
    constructor(e: Exception) : this("Exception", e)

    companion object{
        val causeDeep = 4
        val stackDeep = 8
    }

    init {
        val excid = e.hashCode()
        val excName = e.javaClass.name
        // A null message becomes fixed fallback text here, while causes use an empty string
        // instead.
        val excMessage = e.message ?: "未知异常"
        val excToString = e.toString()
        val stackTraceArray = makeStackTrace(e)
        JsonObject().also {
            it.addProperty("id", excid)
            it.addProperty("name", excName)
            it.addProperty("message", excMessage)
            it.addProperty("toString", excToString)
            it.add("stack", stackTraceArray)
            // The top-level exception gets an id, but causes do not.
            e.cause?.apply {
                it.add("cause", parseCause(this, 0))
            }
            content = it.toString()
        }
    }

    private fun parseCause(cause: Throwable, deep: Int): JsonObject {
        // The first cause is depth 0, so at most four causes are written in full. With a chain of
        // five or more causes, the fifth appears as an empty object and the chain stops there.
        if(deep >= causeDeep) return JsonObject()

        val cExcName = cause.javaClass.name
        val cExcMessage = cause.message ?: ""
        val cExcToString = cause.toString()
        val cStackTraceArr = makeStackTrace(cause)
        return JsonObject().also {
            it.addProperty("name", cExcName)
            it.addProperty("message", cExcMessage)
            it.addProperty("toString", cExcToString)
            it.add("stack", cStackTraceArr)
            cause.cause?.apply {
                it.add("cause", parseCause(this, deep + 1))
            }
        }
    }

    private fun makeStackTrace(e: Throwable): JsonArray {
        val stackArr = JsonArray()
        // A 20-frame trace yields 8 frames and a 5-frame trace yields 5. An empty trace yields
        // none.
        val stackLen = Math.min(stackDeep, e.stackTrace.size)
        for(i in 0 until stackLen){
            stackArr.add(e.stackTrace[i].toString())
        }
        return stackArr
    }

}
