/*
 * Probe carrying a tag and a message. Its type is "log", or "log." plus the priority, so
 * Priority.w gives "log.w".
 */
package com.ixrenix.apaas.flylog.probe

class LogProbe(val priority: Priority? = null, val tag: String, val message: String) : Probe() {

    override val type = "log" + (if (priority == null) "" else "." + priority.raw)

    override fun getProperties(): Map<String, Any>
        {
            val map = mutableMapOf<String, Any>()
            map["tag"] = tag
            map["message"] = message
            return map
        }
}
