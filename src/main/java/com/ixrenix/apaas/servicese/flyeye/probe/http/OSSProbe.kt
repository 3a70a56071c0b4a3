/*
 * Records the timestamped stages of one HTTP call and flattens them into a property map for a
 * probe. Callers append stage objects through addProcess as the call goes on. getProperties then
 * searches that list by stage name to get the duration, status code, headers, byte counts and
 * error details. Each Process subclass fixes its own stage name and adds its own fields to toMap.
 */
package com.ixrenix.apaas.servicese.flyeye.probe.http

import com.ixrenix.apaas.flylog.probe.Probe
import java.net.URLDecoder
import okhttp3.Response

class OSSProbe(
    val url: String,
    val method: String,
    private val reqHeader: Map<String, Any>
) :
    Probe() {

    /**
     * Captured once at construction from the inherited epochNanos; "end" in getProperties is
     * derived from it.
     */
    val start: Long = epochNanos
    /**
     * Insertion order matters: getProperties uses find, so if a stage name occurs twice, the
     * earliest entry decides duration, code and byte counts.
     */
    private var processes = mutableListOf<Process>()

    override val type = "oss"
    fun addProcess(process: Process) {
        processes.add(process)
    }

    override fun getProperties(): MutableMap<String, Any> {
        return mutableMapOf<String, Any>().apply {

            // A malformed percent escape in url makes URLDecoder.decode throw
            // IllegalArgumentException, which aborts the whole map.
            put("url", URLDecoder.decode(url, "UTF-8"))

            put("method", method)

            // The header is stripped from a copy so reqHeader itself keeps Authorization; the
            // match is case-sensitive, so only that exact key is dropped.
            var copy = reqHeader.toMutableMap()
            copy.remove("Authorization")
            put("req-header", copy)

            // Duration is the stored time of the first End or EndFailed stage, used as-is rather
            // than subtracted from start; it is -1 when neither stage exists.
            put(
                "duration",
                processes.find { p -> p.name == "End" || p.name == "EndFailed" }?.time ?: -1L
            )

            // Yields the status only when the RespHeaderEnd entry is a ResponseHeadersEnd with a
            // non-null response; otherwise -1.
            put(
                "code",
                (processes.find { p -> p.name == "RespHeaderEnd" } as? ResponseHeadersEnd)?.response?.code
                    ?: -1
            )

            // With no response, the fallback is an empty string, so consumers see either a map of
            // header lists or a string.
            put(
                "resp-header",
                (processes.find { p -> p.name == "RespHeaderEnd" } as? ResponseHeadersEnd)?.response?.headers
                    ?.toMultimap() ?: ""
            )


            put(
                "reqcontentlength",
                (processes.find { p -> p.name == "ReqBodyEnd" } as? RequestBodyEnd)?.byteCount ?: -1L
            )

            put(
                "respcontentlength",
                (processes.find { p -> p.name == "RespBodyEnd" } as? ResponseBodyEnd)?.byteCount
                    ?: -1L
            )


            put("processes", processes.map { p -> p.toMap() })

            put("start", start)
            // Reads back the Long stored under "duration", e.g. start 1000 and duration 250 give
            // end 1250; with no end stage, end is start - 1.
            put("end", (start + (get("duration") as Long)))

            // Searches the serialized list with findLast, so the latest EndFailed supplies the
            // error, while duration above took the first one.
            val failedProcesses = (get("processes") as? List<*>)?.findLast {
                (it as Map<*, *>)["name"] == "EndFailed"
            } as? Map<*, *>

            // "error" is added only when an EndFailed stage exists; its exp and message come from
            // CallFailed.toMap.
            if (failedProcesses != null) {
                put(
                    "error", mutableMapOf(
                        "code" to (failedProcesses["exp"] ?: ""),
                        "message" to (failedProcesses["message"] ?: "")
                    )
                )
            }

            // Only exact key matches are copied, and an absent header adds no traceid or
            // parentspanid entry.
            for (key in reqHeader.keys) {

                if (key == "X-B3-TraceId") {
                    put("traceid", reqHeader[key] ?: "")
                } else if (key == "X-B3-ParentSpanId") {
                    put("parentspanid", reqHeader[key] ?: "")
                }
            }
        }
    }


    /**
     * getProperties looks stages up by name, so changing any subclass's name string breaks those
     * lookups.
     */
    abstract class Process(val name: String, val time: Long) {

        open fun toMap(): MutableMap<String, Any> {
            return mutableMapOf("name" to name, "time" to time)
        }
    }

    class CallStart(time: Long) : Process("Start", time)

    /**
     * Its "EndFailed" name makes this stage end the call for duration and supply the error entry.
     */
    class CallFailed(time: Long, val exp: Exception) : Process("EndFailed", time) {
        override fun toMap(): MutableMap<String, Any> {
            return super.toMap().apply {
                put("exp", exp.javaClass.simpleName)
                put("message", exp.message ?: "")
            }
        }
    }

    class CallEnd(time: Long) : Process("End", time)

    class DNSStart(time: Long, val domainName: String?) : Process("DNSStart", time) {
        override fun toMap(): MutableMap<String, Any> {
            return super.toMap().apply {
                put("domainName", domainName.orEmpty())
            }
        }
    }

    class DNSEnd(time: Long, val domainName: String?, val inetAddressList: String?) :
        Process("DNSEnd", time) {
        override fun toMap(): MutableMap<String, Any> {
            return super.toMap().apply {
                put("domainName", domainName.orEmpty())
                put("inetAddressList", inetAddressList.orEmpty())
            }
        }
    }

    class ConnectStart(time: Long, val address: String, val proxy: String) :
        Process("ConnStart", time) {
        override fun toMap(): MutableMap<String, Any> {
            return super.toMap().apply {
                put("address", address)
                put("proxy", proxy)
            }
        }
    }

    /**
     * Records the exception's simple class name and message; unlike CallFailed, this stage affects
     * neither duration nor error.
     */
    class ConnectFailed(time: Long, val exp: Exception) : Process("ConnFailed", time) {
        override fun toMap(): MutableMap<String, Any> {
            return super.toMap().apply {
                put("exp", exp.javaClass.simpleName)
                put("message", exp.message ?: "")
            }
        }
    }

    class ConnectEnd(time: Long) : Process("ConnEnd", time)

    class ConnectionAcquired(time: Long) : Process("ConnAcq", time)

    class ConnectionReleased(time: Long) : Process("ConnRel", time)

    class RequestHeadersStart(time: Long) : Process("ReqHeaderStart", time)

    class RequestHeadersEnd(time: Long) : Process("ReqHeaderEnd", time)

    class RequestBodyStart(time: Long) : Process("ReqBodyStart", time)

    class RequestBodyEnd(time: Long, val byteCount: Long) : Process("ReqBodyEnd", time) {
        override fun toMap(): MutableMap<String, Any> {
            return super.toMap().apply {
                put("byteCount", byteCount)
            }
        }
    }

    class RequestFailed(time: Long, val exp: Exception) : Process("ReqFailed", time) {
        override fun toMap(): MutableMap<String, Any> {
            return super.toMap().apply {
                put("exp", exp.javaClass.simpleName)
                put("message", exp.message ?: "")
            }
        }
    }

    class ResponseHeadersStart(time: Long) : Process("RespHeaderStart", time)

    /**
     * toMap leaves out response; getProperties reads it straight from this object for code and
     * resp-header.
     */
    class ResponseHeadersEnd(time: Long, val response: Response?) :
        Process("RespHeaderEnd", time)

    class ResponseBodyStart(time: Long) : Process("RespBodyStart", time)

    class ResponseBodyEnd(time: Long, val byteCount: Long) : Process("RespBodyEnd", time) {
        override fun toMap(): MutableMap<String, Any> {
            return super.toMap().apply {
                put("byteCount", byteCount)
            }
        }
    }

    class ResponseFailed(time: Long, val exp: Exception) : Process("RespFailed", time) {
        override fun toMap(): MutableMap<String, Any> {
            return super.toMap().apply {
                put("exp", exp.javaClass.simpleName)
                put("message", exp.message ?: "")
            }
        }
    }
}
