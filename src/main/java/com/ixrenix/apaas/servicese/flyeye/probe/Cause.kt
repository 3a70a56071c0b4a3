/*
 * Captures a throwable as nested data built at construction: its message, toString, class name,
 * top stack frames and, recursively, a limited chain of causes.
 */
package com.ixrenix.apaas.servicese.flyeye.probe

class Cause(throwable: Throwable, deep: Int = 0) {
    val message = if (throwable.message.isNullOrEmpty()) "未知异常" else throwable.message!!
    val detailMessage = throwable.toString()
    val name = throwable.javaClass.name
    val stack = makeStackTrace(throwable)
    /**
     * With deep starting at 0 and causeDeep 4, causes at depths 1 to 4 are kept, so a chain of six
     * throwables stops after the fifth.
     */
    val cause = if (deep < causeDeep) {
        throwable.cause?.let { Cause(it, deep + 1) }
    } else {
        null
    }

    private fun makeStackTrace(throwable: Throwable): List<String> {

        val stackTrance = throwable.stackTrace
        // A trace shorter than eight frames is kept whole, and an empty one gives an empty list.
        val deep = minOf(stackDeep, stackTrance.size)

        val stackList = ArrayList<String>()
        (0 until deep).forEach { i ->
            stackList.add(stackTrance[i].toString())
        }
        return stackList
    }

    fun toMap(): Map<String, Any> {
        val map = mutableMapOf<String, Any>()
        map["name"] = name
        map["message"] = message
        map["detailmessage"] = detailMessage
        map["stack"] = stack
        cause?.let {
            // The nested Cause object itself is stored here, not its map.
            map["cause"] = it
        }
        return map
    }

    companion object {
        private const val stackDeep = 8
        private const val causeDeep = 4
    }
}
