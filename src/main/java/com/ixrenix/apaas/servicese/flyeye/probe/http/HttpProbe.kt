/*
 * Records the timeline of one HTTP call as a list of named steps and turns that timeline into a
 * flat property map for reporting. Callers create an HttpProbe with the request's URL, method and
 * headers, then append Process subclasses through addProcess as the call advances. getProperties
 * takes the first step of each relevant kind for the duration, status code, Date header and body
 * sizes. It serializes every step through toMap and adds error, header, body and trace fields
 * based on the status code. The processes list is the only mutable state, and getProperties only
 * reads it.
 */
package com.ixrenix.apaas.servicese.flyeye.probe.http

import com.ixrenix.apaas.flylog.probe.Probe

class HttpProbe(val url: String, val method: String, val header: Map<String, Any>) : Probe() {
    override val type: String
        get() = "http"

    /**
     * Captured once when the probe is constructed; getProperties reports end as this value plus
     * the reported duration.
     */
    val start = epochNanos
    /**
     * Kept in insertion order; getProperties uses the first step whose name matches, so a repeated
     * step after the first appears only in the serialized processes list.
     */
    private var processes = mutableListOf<Process>()
    /**
     * Appends without checking order, duplicates or which thread calls it.
     */
    fun addProcess(process: Process) {
        processes.add(process)
    }

    /**
     * getProperties finds steps by this name string, not by class, so the names are what tie a
     * step to a reported field.
     */
    abstract class Process(val name: String, val time: Long) {
        open fun toMap(): MutableMap<String, Any> =
            mutableMapOf("name" to name, "time" to time)
    }

    class CallStart(time: Long) : Process("Start", time)
    class CallEnd(time: Long) : Process("End", time)
    /**
     * toMap adds the exception's simple class name and its message, using an empty string when the
     * message is null; the other failure steps use the same shape.
     */
    class CallFailed(time: Long, val exp: Exception) : Process("EndFailed", time) {
        override fun toMap(): MutableMap<String, Any> = super.toMap().also {
            it["exp"] = exp.javaClass.simpleName
            it["message"] = exp.message ?: ""
        }
    }

    class DNSStart(time: Long) : Process("DNSStart", time)
    class DNSEnd(time: Long) : Process("DNSEnd", time)
    class ConnectStart(time: Long, val address: String, val proxy: String) :
        Process("ConnStart", time) {
        override fun toMap(): MutableMap<String, Any> = super.toMap().also {
            it["address"] = address
            it["proxy"] = proxy
        }
    }

    class ConnectEnd(time: Long) : Process("ConnEnd", time)
    class ConnectFailed(time: Long, val exp: Exception) :
        Process("ConnFailed", time) {
        override fun toMap(): MutableMap<String, Any> = super.toMap().also {
            it["exp"] = exp.javaClass.simpleName
            it["message"] = exp.message ?: ""
        }
    }

    class ConnectionAcquired(time: Long) : Process("ConnAcq", time)
    class ConnectionReleased(time: Long) : Process("ConnRel", time)
    class RequestHeadersStart(time: Long) : Process("ReqHeaderStart", time)
    class RequestHeadersEnd(time: Long) : Process("ReqHeaderEnd", time)
    class RequestBodyStart(time: Long) : Process("ReqBodyStart", time)
    /**
     * requestBody is a supplier, so the body text is built only when toMap runs, and each
     * getProperties call runs it again; a null supplier gives an empty string.
     */
    class RequestBodyEnd(time: Long, val byteCount: Long, val requestBody: (() -> String)?) :
        Process("ReqBodyEnd", time) {
        override fun toMap(): MutableMap<String, Any> = super.toMap().also {
            it["byteCount"] = byteCount
            it["requestBody"] = requestBody?.invoke() ?: ""
        }
    }

    class RequestFailed(time: Long, val exp: Exception) :
        Process("ReqFailed", time) {
        override fun toMap(): MutableMap<String, Any> = super.toMap().also {
            it["exp"] = exp.javaClass.simpleName
            it["message"] = exp.message ?: ""
        }
    }

    class ResponseHeadersStart(time: Long) : Process("RespHeaderStart", time)
    class ResponseHeadersEnd(
        time: Long,
        val code: Int,
        val header: Map<String, Any>
    ) : Process("RespHeaderEnd", time) {
        override fun toMap(): MutableMap<String, Any> = super.toMap().also {
            it["code"] = code
            // Looks up the key "Date" with exact case, so a header map keyed "date" yields the
            // empty string.
            it["date"] = header.toMap()["Date"] ?: ""
        }
    }

    class ResponseBodyStart(time: Long) : Process("RespBodyStart", time)
    class ResponseBodyEnd(time: Long, val byteCount: Long, val responseBody: (() -> String)?) :
        Process("RespBodyEnd", time) {
        override fun toMap(): MutableMap<String, Any> = super.toMap().also {
            it["byteCount"] = byteCount
            it["responseBody"] = responseBody?.invoke() ?: ""
        }
    }

    class ResponseFailed(time: Long, val exp: Exception) :
        Process("RespFailed", time) {
        override fun toMap(): MutableMap<String, Any> = super.toMap().also {
            it["exp"] = exp.javaClass.simpleName
            it["message"] = exp.message ?: ""
        }
    }

    override fun getProperties(): Map<String, Any> {
        val properties = mutableMapOf<String, Any>()
        // Token refresh URLs carry credentials in the query string, so only the path is kept
        if (url.contains("refreshtoken")) {
            var _url = url
            // For example "/auth/refreshtoken?k=v" is reported as "/auth/refreshtoken"; a URL
            // without "?" is kept whole.
            val index = _url.indexOf("?")
            if (index >= 0) {
                _url = _url.substring(0, index)
            }
            properties["url"] = _url
        } else {
            properties["url"] = url
        }
        properties["method"] = method
        // Duration is the time stored on the first End or EndFailed step, or -1 when neither was
        // added.
        properties["duration"] =
            processes.firstOrNull { it.name == "End" || it.name == "EndFailed" }?.time
                ?: -1L
        // -1 stands for "no response headers received", and the later token and body checks
        // compare against it.
        properties["code"] =
            (processes.firstOrNull { it.name == "RespHeaderEnd" } as? HttpProbe.ResponseHeadersEnd)?.code
                ?: -1
        properties["respheaderdate"] = (processes.firstOrNull { it.name == "RespHeaderEnd" } as? HttpProbe.ResponseHeadersEnd)?.header?.toMap()?.get("Date")
            ?: ""
        properties["reqcontentlength"] =
            (processes.firstOrNull { it.name == "ReqBodyEnd" } as? HttpProbe.RequestBodyEnd)?.byteCount
                ?: -1L
        properties["respcontentlength"] =
            (processes.firstOrNull { it.name == "RespBodyEnd" } as? HttpProbe.ResponseBodyEnd)?.byteCount
                ?: -1L
        properties["processes"] = processes.map { it.toMap() }
        properties["start"] = start
        properties["end"] = start + (properties["duration"] as Long)
        // Searches the serialized steps from the end, so when several EndFailed steps exist, the
        // last one supplies error.code (the exception class name) and error.message.
        val error = (properties["processes"] as? List<Map<String, Any>>)?.let {
            it.lastOrNull { map ->
                map["name"] == "EndFailed"
            }
        }
        if (error != null) {
            properties["error"] = mutableMapOf(
                "code" to (error["exp"] ?: ""),
                "message" to (error["message"] ?: "")
            )
        }

        // Copies the headers so that removing the token does not change the probe's own map.
        val requestHeader = header.toMutableMap()

        // The token is only reported when the server rejected it
        if (properties["code"] != 401) {
            requestHeader.remove("token")
        }

        properties["header"] = requestHeader

        // Bodies are only attached for requests that did not succeed
        if (properties["code"] != 200 && properties["code"] != -1) {
            (properties["processes"] as? List<Map<String, Any>>)?.forEach {
                if (it["name"] == "ReqBodyEnd") {
                    properties["requestBody"] = it["requestBody"] ?: ""
                }
                if (it["name"] == "RespBodyEnd") {
                    properties["responseBody"] = it["responseBody"] ?: ""
                }
            }
        }

        // Keys are matched with exact case, so trace headers sent in lower case are not reported.
        for (key in header.keys) {
            if (key == "X-B3-TraceId") {

                properties["traceid"] = header[key] ?: ""

            } else if (key == "X-B3-ParentSpanId") {
                properties["parentspanid"] = header[key] ?: ""
            }
        }

        return properties
    }

}
