/*
 * Records the timeline of one OkHttp call as an OSSProbe and hands it to FlyEye when the call
 * finishes. The factory gives each call its own listener, so the probe and start time are state
 * for that call alone. callStart must run first: it builds the probe only when FlyEye is enabled.
 * Every later hook appends a timed step through a null-safe call, so with FlyEye disabled all
 * hooks do nothing. callEnd and callFailed add the final step and submit the probe.
 */
package com.ixrenix.apaas.servicese.flyeye.probe.http

import com.ixrenix.apaas.flylog.utils.AnchoredClock
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

class FlyEyeOSSEventsListener : EventListener() {
    companion object {
        /**
         * A fresh instance for each Call keeps ossProbe and callStartTime from being shared
         * between concurrent calls.
         */
        val factory: Factory = object : Factory {
            override fun create(call: Call): EventListener {
                return FlyEyeOSSEventsListener()
            }
        }
    }

    /**
     * Stays null until callStart finds FlyEye enabled, and while null every other hook records
     * nothing.
     */
    private var ossProbe: OSSProbe? = null
    private var callStartTime: Long = 0L
    /**
     * Gives the offset of the current event from the probe's start value as read from
     * AnchoredClock; for example, nowNS 5_000_000 with start 2_000_000 gives 3_000_000.
     */
    private fun callSpanTime(): Long = AnchoredClock.nowNS - callStartTime

    override fun callStart(call: Call) {
        if (!FlyEye.isEnable) {
            return
        }
        // Captures the URL, method and headers once, when the call starts.
        ossProbe = OSSProbe(call.request().url.toString(), call.request().method, call.request().headers.toMap())
        callStartTime = ossProbe!!.start
        // The call-start step is set to offset 0 rather than measured, since every other offset
        // counts from this point.
        ossProbe!!.addProcess(OSSProbe.CallStart(0))
    }

    override fun dnsStart(call: Call, domainName: String) {
        ossProbe?.addProcess(OSSProbe.DNSStart(callSpanTime(), domainName))
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        ossProbe?.addProcess(OSSProbe.DNSEnd(callSpanTime(), domainName, inetAddressList.toString()))
    }

    /**
     * TLS handshake start and end add no step, so a secure connect shows up only inside the
     * ConnectStart to ConnectEnd span.
     */
    override fun secureConnectStart(call: Call) {}

    override fun secureConnectEnd(call: Call, handshake: Handshake?) {}

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        ossProbe?.addProcess(OSSProbe.ConnectStart(callSpanTime(), inetSocketAddress.toString(), proxy.toString()))
    }

    override fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?) {
        ossProbe?.addProcess(OSSProbe.ConnectEnd(callSpanTime()))
    }

    override fun connectFailed(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?, ioe: IOException) {
        ossProbe?.addProcess(OSSProbe.ConnectFailed(callSpanTime(), ioe))
    }

    override fun connectionAcquired(call: Call, connection: Connection) {
        ossProbe?.addProcess(OSSProbe.ConnectionAcquired(callSpanTime()))
    }

    override fun connectionReleased(call: Call, connection: Connection) {
        ossProbe?.addProcess(OSSProbe.ConnectionReleased(callSpanTime()))
    }

    override fun requestHeadersStart(call: Call) {
        ossProbe?.addProcess(OSSProbe.RequestHeadersStart(callSpanTime()))
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        ossProbe?.addProcess(OSSProbe.RequestHeadersEnd(callSpanTime()))
    }

    override fun requestBodyStart(call: Call) {
        ossProbe?.addProcess(OSSProbe.RequestBodyStart(callSpanTime()))
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        ossProbe?.addProcess(OSSProbe.RequestBodyEnd(callSpanTime(), byteCount))
    }

    override fun requestFailed(call: Call, ioe: IOException) {
        ossProbe?.addProcess(OSSProbe.RequestFailed(callSpanTime(), ioe))
    }

    override fun responseHeadersStart(call: Call) {
        ossProbe?.addProcess(OSSProbe.ResponseHeadersStart(callSpanTime()))
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        ossProbe?.addProcess(OSSProbe.ResponseHeadersEnd(callSpanTime(), response))
    }

    override fun responseBodyStart(call: Call) {
        ossProbe?.addProcess(OSSProbe.ResponseBodyStart(callSpanTime()))
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        ossProbe?.addProcess(OSSProbe.ResponseBodyEnd(callSpanTime(), byteCount))
    }

    override fun responseFailed(call: Call, ioe: IOException) {
        ossProbe?.addProcess(OSSProbe.ResponseFailed(callSpanTime(), ioe))
    }

    override fun callEnd(call: Call) {
        // apply returns the probe itself, so let runs only when the probe is non-null and already
        // holds the end step.
        ossProbe?.apply {
            addProcess(OSSProbe.CallEnd(callSpanTime()))
        }?.let {
            // Calls that end normally are handed over through sendProbeAsync.
            FlyEye.sendProbeAsync {
                it
            }
        }
    }

    override fun callFailed(call: Call, ioe: IOException) {
        ossProbe?.apply {
            addProcess(OSSProbe.CallFailed(callSpanTime(), ioe))
        }?.let {
            // Failed calls go through sendProbe rather than sendProbeAsync.
            FlyEye.sendProbe {
                it
            }
        }
    }
}
