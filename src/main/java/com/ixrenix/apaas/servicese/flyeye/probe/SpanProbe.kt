/*
 * Models a tracing span. A start time and a new span id are stamped at construction, and
 * attributes, timed events and a status are gathered through chainable setters. end() records the
 * end time and duration, then hands the span to FlyEye for asynchronous sending. getProperties
 * flattens this state and rewrites exception events into type, message and stacktrace strings.
 * nextSpan passes on the trace id, this span's id as the parent, and the inherited attributes for
 * a child span.
 */
package com.ixrenix.apaas.servicese.flyeye.probe

import com.ixrenix.apaas.flylog.probe.Probe
import com.ixrenix.apaas.flylog.utils.AnchoredClock
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.utils.IdGenerator
import java.io.PrintWriter
import java.io.StringWriter

class SpanProbe(
        val name: String,
        val traceId: String,
        val parentSpanId: String = "",
) : Probe() {

    /**
     * Plain attributes are applied first and inherited ones after, so an inherited value wins on a
     * shared key and is also passed on by nextSpan.
     */
    constructor(name: String, traceParam: TraceParam) : this(name, traceParam.traceId, traceParam.parentSpanId) {
        traceParam.attributes?.let {
            setAttribute(it)
        }
        traceParam.inheritAttributes?.let {
            setInheritAttribute(it)
        }
    }

    override val type = "span"
    /**
     * The start is stamped when the probe is built, so duration runs from construction to end().
     */
    private val start = epochNanos
    private var end: Long = 0
    /**
     * Keeps the second half of the generated id; an odd length gives the kept half the extra
     * character, so 33 characters keep 17.
     */
    val spanId = IdGenerator.radomId.let {
        it.substring(it.length / 2)
    }
    private var duration: Long = 0

    private val attributes = mutableMapOf<String, Any>()
    private var inheritAttributes: MutableMap<String, Any>? = null
    private val events = mutableListOf<MutableMap<String, Any?>>()
    private var statusCode: StatusCode = StatusCode.UNSET

    fun setInheritAttribute(value: Map<String, Any>): SpanProbe {
        // The map is created on first use, so a span never given inherited attributes passes null
        // to nextSpan.
        if (inheritAttributes == null) {
            inheritAttributes = mutableMapOf()
        }
        inheritAttributes!!.putAll(value)
        // Inherited values are also written into this span's own attributes.
        setAttribute(value)
        return this
    }

    fun allAttributes(): Map<String, Any> {
        // Returns a copy, so callers cannot change the span through it.
        return attributes.toMap()
    }

    fun getAttribute(key: String): Any? {
        return attributes[key]
    }

    fun setAttribute(value: Map<String, Any>): SpanProbe {
        attributes.putAll(value)
        return this
    }

    fun setAttribute(key: String, value: Any): SpanProbe {
        attributes[key] = value
        return this
    }

    /**
     * Each event is stamped with the clock time at which it is added.
     */
    fun addEvent(name: String, attribute: Map<String, Any> = emptyMap()): SpanProbe {
        events.add(
                mutableMapOf(
                        "name" to name,
                        "epochnanos" to AnchoredClock.getNowNS(),
                        "attributes" to attribute
                )
        )
        return this
    }

    fun addLog(message: String): SpanProbe {
        addEvent("log", mutableMapOf("message" to message))
        return this
    }

    fun recordException(throwable: Throwable): SpanProbe {
        // The throwable object itself is kept until getProperties turns it into strings.
        addEvent("exception", mutableMapOf("throwable" to throwable))
        return this
    }

    fun setStatus(statusCode: StatusCode): SpanProbe {
        this.statusCode = statusCode
        return this
    }

    fun setErrorStatus(): SpanProbe {
        return setStatus(StatusCode.ERROR)
    }

    fun setOKStatus(): SpanProbe {
        return setStatus(StatusCode.OK)
    }

    override fun getProperties(): Map<String, Any> {
        val props = mutableMapOf<String, Any>()

        props["traceid"] = traceId
        props["spanid"] = spanId
        props["parentspanid"] = parentSpanId
        props["name"] = name
        props["events"] = events
        props["attributes"] = attributes
        // The enum name is sent, for example "UNSET" when no status was set.
        props["statuscode"] = statusCode.name
        props["statusmessage"] = ""
        props["startepochnanos"] = start
        // Both stay 0 until end() is called.
        props["endepochnanos"] = end
        props["duration"] = duration

        // Only "exception" events holding a Throwable under "throwable" are rewritten, and their
        // whole attribute map is replaced; since the change is made in place, a second call finds
        // strings and leaves them as they are.
        try {
            for (event in events) {
                if (event["name"] != "exception") {
                    continue
                }

                val throwable = (event["attributes"] as? Map<*, *>)
                        ?.get("throwable") as? Throwable
                        ?: continue

                val attributeInject = mutableMapOf<String, Any>()

                // modify event = exception attrs
                // reinject stacktrace string
                try {
                    // canonicalName is null for anonymous and local classes, which then report an
                    // empty type.
                    val type = throwable.javaClass.canonicalName ?: ""
                    attributeInject["exception.type"] = type

                    val message = throwable.message ?: ""
                    attributeInject["exception.message"] = message

                    // The full printed trace, causes included, is kept as one string.
                    val sw = StringWriter()
                    val pw = PrintWriter(sw)
                    throwable.printStackTrace(pw)
                    attributeInject["exception.stacktrace"] = sw.toString()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }

                event["attributes"] = attributeInject
            }
        } catch (e: Throwable) {
            // A failure while walking the events is reported as a "throwable" property instead of
            // being thrown.
            props["throwable"] = e.toString()
        }

        return props
    }

    fun end() {
        // There is no guard against repeat calls, so calling end again resets the end time and
        // duration and sends the span again.
        end = AnchoredClock.getNowNS()
        duration = (end - start)

        FlyEye.sendProbeAsync { this }
    }

    fun nextSpan(): TraceParam {
        // The child gets the same trace id, this span's id as its parent, and this span's
        // inherited attributes, which are null if none were set.
        return TraceParam(traceId = traceId, parentSpanId = spanId, inheritAttributes = inheritAttributes)
    }
}
