/*
 * Records timed network events for one storage request and turns them into a property map for
 * logging. Each event is a Process subclass whose toMap gives its name and time, plus extra fields
 * where it has them. Callers set url, method and header and append events through addProcess as
 * they happen. getProperties then builds its summary fields by searching that list for event
 * names, so the name strings passed to Process double as lookup keys, and renaming one breaks the
 * matching.
 */
package com.ixrenix.apaas.servicese.storageservice.tencent

import com.ixrenix.apaas.flylog.probe.Probe
import java.net.URLDecoder

class CosProbe : Probe() {
    class CallStart(time: Long) : Process("Start", time)
    class CallEnd(time: Long) : Process("End", time)
    class ResponseHeadersStart(time: Long) : Process("RespHeaderStart", time)
    /**
     * Adds the HTTP status; getProperties reads it back from the first RespHeaderEnd event in the
     * list.
     */
    class ResponseHeadersEnd(time: Long, val code: Int) : Process("RespHeaderEnd", time) {
        override fun toMap(): MutableMap<String, Any> {
            val map = super.toMap()
            map["code"] = code
            return map
        }
    }
    class ResponseBodyStart(time: Long) : Process("RespBodyStart", time)
    class ResponseBodyEnd(time: Long, val byteCount: Long) : Process("RespBodyEnd", time) {
        override fun toMap(): MutableMap<String, Any> {
            val map = super.toMap()
            map["byteCount"] = byteCount
            return map
        }
    }
    /**
     * The exception events store only the exception's simple class name and its message, with an
     * empty string when the message is null, so the map never holds the Exception object itself.
     */
    class ResponseFailed(time: Long, val exp: Exception) : Process("RespFailed", time) {
        override fun toMap(): MutableMap<String, Any> {
            val map: MutableMap<String, Any>  = super.toMap()
            map["exp"] = exp::class.java.simpleName
            map["message"] = exp.message ?: ""
            return map
        }
    }
    /**
     * EndFailed is one of the two names getProperties treats as the end of the call, and the last
     * EndFailed event also fills the error entry.
     */
    class CallFailed(time: Long, val exp: Exception) : Process("EndFailed", time) {
        override fun toMap(): MutableMap<String, Any> {
            val map: MutableMap<String, Any>  = super.toMap()
            map["exp"] = exp::class.java.simpleName
            map["message"] = exp.message ?: ""
            return map
        }
    }
    /**
     * address and proxy are kept as plain strings and copied into the map under their own keys.
     */
    class ConnectStart(time: Long, val address: String, val proxy: String) : Process("ConnStart", time)  {
        override fun toMap(): MutableMap<String, Any> {
            val map: MutableMap<String, Any>  = super.toMap()
            map["address"] = address
            map["proxy"] = proxy
            return map
        }
    }
    class ConnectEnd(time: Long) : Process("ConnEnd", time)
    class ConnectionAcquired(time: Long) : Process("ConnAcq", time)
    class ConnectionReleased(time: Long) : Process("ConnRel", time)
    class ConnectFailed(time: Long, val exp: Exception) : Process("ConnFailed", time) {
        override fun toMap(): MutableMap<String, Any> {
            val map: MutableMap<String, Any>  = super.toMap()
            map["exp"] = exp::class.java.simpleName
            map["message"] = exp.message ?: ""
            return map
        }
    }
    class DNSStart(time: Long) : Process("DNSStart", time)
    class DNSEnd(time: Long) : Process("DNSEnd", time)
    class RequestHeadersStart(time: Long) : Process("ReqHeaderStart", time)
    class RequestHeadersEnd(time: Long) : Process("ReqHeaderEnd", time)
    class RequestBodyStart(time: Long) : Process("ReqBodyStart", time)
    class RequestBodyEnd(time: Long, val byteCount: Long) : Process("ReqBodyEnd", time) {
        override fun toMap(): MutableMap<String, Any> {
            val map: MutableMap<String, Any>  = super.toMap()
            map["byteCount"] = byteCount
            return map
        }
    }
    class RequestFailed(time: Long, val exp: Exception) : Process("ReqFailed", time) {
        override fun toMap(): MutableMap<String, Any> {
            val map: MutableMap<String, Any>  = super.toMap()
            map["exp"] = exp::class.java.simpleName
            map["message"] = exp.message ?: ""
            return map
        }
    }
    /**
     * toMap returns a fresh mutable map, so subclasses can add their keys after calling super.
     */
    abstract class Process(val name: String, val time: Long) {
        open fun toMap(): MutableMap<String, Any> {
            return mutableMapOf("name" to name, "time" to time)
        }
    }
    override val type: String
        get() = "oss"
    var start: Long = epochNanos
    var url: String = ""
    var method: String = ""
    var header: Map<String, Any> = LinkedHashMap()

    /**
     * Events are kept in insertion order, and each find in getProperties takes the first event
     * with a matching name.
     */
    private val processes = mutableListOf<Process>()

    fun addProcess(process: Process) {
        this.processes.add(process)
    }
    override fun getProperties(): Map<String, Any>
        {
            val map: MutableMap<String, Any> = mutableMapOf()
            // URLDecoder also turns "+" into a space while it decodes percent escapes.
            map["url"] = URLDecoder.decode(url, "UTF-8")
            map["method"] = method
            // Works on a copy, so the probe's own header keeps its Authorization entry, and only
            // that exact, case-sensitive key is dropped.
            var header = header.toMutableMap()
            header.remove("Authorization")
            map["header"] = header
            // Takes the time of the first End or EndFailed event, or -1 if neither was recorded.
            val end = processes.find { it.name == "End" || it.name == "EndFailed" }?.time ?: -1
            map["duration"] = end
            // Each of these three reads uses the first event with that name and falls back to -1
            // when the event is missing.
            map["code"] = (processes.find { it.name == "RespHeaderEnd" } as? ResponseHeadersEnd)?.code ?: -1
            map["reqcontentlength"] = (processes.find { it.name == "ReqBodyEnd" } as? RequestBodyEnd)?.byteCount ?: -1
            map["respcontentlength"] = (processes.find { it.name == "RespBodyEnd" } as? ResponseBodyEnd)?.byteCount ?: -1
            map["processes"] = processes.map { it.toMap() }
            map["start"] = start
            // The duration value is added to start: with start 1000 and an End time of 250, end is
            // 1250, and with no end event, end is start - 1.
            map["end"] = start + map["duration"] as Long
            (map["processes"] as? List<Map<String, Any>>)?.findLast { it["name"] == "EndFailed" }?.let {

                // Built from the last EndFailed entry, so error.code holds the exception's class
                // name, not an HTTP status.
                map["error"] = mutableMapOf(
                    "code" to (it["exp"] ?: ""),
                    "message" to (it["message"] ?: "")
                )
            }
            // Trace ids are looked up by exact key in the copied header; if a key is absent,
            // traceid or parentspanid is left out of the map.
            header.keys.forEach {header_name ->
                if (header_name == "X-B3-TraceId") {
                    map["traceid"] = header[header_name] ?: ""
                } else if (header_name == "X-B3-ParentSpanId") {
                    map["parentspanid"] = header[header_name] ?: ""
                }
            }
            return map
        }


}
