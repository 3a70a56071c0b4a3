/*
 * Records the stages of one OkHttp call into an HttpProbe and sends the probe when the call ends
 * or fails. Each stage is stamped with the time elapsed since the probe's start. callStart creates
 * the probe only when FlyEye is enabled. Every later callback does nothing while the probe is
 * null, so a call that starts while FlyEye is disabled is never recorded or sent. callEnd hands
 * the probe to sendProbeAsync, while callFailed hands it to sendProbe.
 */
package com.ixrenix.apaas.servicese.flyeye.probe.http

import com.ixrenix.apaas.flylog.utils.AnchoredClock
import com.ixrenix.apaas.servicese.bizhttp.BizHttpInterceptor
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

class FlyEyeHttpEventsListener : EventListener() {
    /**
     * Copied from httpProbe.start, so stage offsets count from the same instant the probe records;
     * it stays 0 only when no probe exists, and then nothing is timed.
     */
    private var callStartTime = 0L

    companion object {
        /**
         * Gives a new listener for each call, because the probe and start time are kept in plain
         * instance fields that must not be shared between calls.
         */
        val factory = object : Factory {
            override fun create(call: Call): EventListener {
                return FlyEyeHttpEventsListener()
            }
        }
    }
    
    /**
     * Null until callStart finds FlyEye enabled; turning FlyEye on in the middle of a call does
     * not start recording for that call.
     */
    private var httpProbe : HttpProbe? = null
    
    /**
     * Example: a start of 1,000,000 and a current reading of 1,250,000 from getNowNS give an
     * offset of 250,000 for the stage.
     */
    private fun callSpanTime() : Long{
        return AnchoredClock.getNowNS() - callStartTime
    }

    override fun callStart(call: Call) {
        if(!FlyEye.isEnable) {
            return
        }

        val request = call.request()
        val url = request.url.toString()
        val headers = request.headers.toMap()
        val method = request.method
        httpProbe = HttpProbe(url, method, headers)
        // Reusing the probe's own start makes the CallStart offset exactly 0 and keeps later
        // offsets on the same base.
        callStartTime = httpProbe!!.start
        httpProbe!!.addProcess(HttpProbe.CallStart(0L))
    }

    override fun dnsStart(call: Call, domainName: String) {
        httpProbe?.let { 
            it.addProcess(HttpProbe.DNSStart(callSpanTime()))
        }
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        httpProbe?.let { 
            it.addProcess(HttpProbe.DNSEnd(callSpanTime()))
        }
    }

    /**
     * TLS handshake stages are not recorded, so their time falls between ConnectStart and
     * ConnectEnd.
     */
    override fun secureConnectStart(call: Call) {
    }

    override fun secureConnectEnd(call: Call, handshake: Handshake?) {
    }

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        httpProbe?.let { 
            it.addProcess(HttpProbe.ConnectStart(callSpanTime(), inetSocketAddress.toString(), proxy.toString()))
        }
    }

    override fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?) {
        httpProbe?.let { 
            it.addProcess(HttpProbe.ConnectEnd(callSpanTime()))
        }
    }

    /**
     * OkHttp may try another route after this, so several ConnectStart and ConnectFailed stages
     * can come before a ConnectEnd.
     */
    override fun connectFailed(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?, ioe: IOException) {
        httpProbe?.let { 
            it.addProcess(HttpProbe.ConnectFailed(callSpanTime(), ioe))
        }
    }

    override fun connectionAcquired(call: Call, connection: Connection) {
        httpProbe?.let { 
            it.addProcess(HttpProbe.ConnectionAcquired(callSpanTime()))
        }
    }

    override fun connectionReleased(call: Call, connection: Connection) {
        httpProbe?.let { 
            it.addProcess(HttpProbe.ConnectionReleased(callSpanTime()))
        }
    }

    override fun requestHeadersStart(call: Call) {
        httpProbe?.let { 
            it.addProcess(HttpProbe.RequestHeadersStart(callSpanTime()))
        }
    }

    override fun requestHeadersEnd(call: Call, request: okhttp3.Request) {
        httpProbe?.let { 
            it.addProcess(HttpProbe.RequestHeadersEnd(callSpanTime()))
        }
    }

    override fun requestBodyStart(call: Call) {
        httpProbe?.let { 
            it.addProcess(HttpProbe.RequestBodyStart(callSpanTime()))
        }
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        httpProbe?.let { 
            // The request's BizHttpInterceptor.Body tag is looked up now; if the tag is absent,
            // the provider yields an empty string.
            val body = call.request().tag(BizHttpInterceptor.Body::class.java)
            // read lazily, when the probe is serialized
            val requestProvider : () -> String = { body?.request ?: "" }
            it.addProcess(HttpProbe.RequestBodyEnd(callSpanTime(), byteCount, requestProvider))
        }
    }

    override fun requestFailed(call: Call, ioe: IOException) {
        httpProbe?.let { 
            it.addProcess(HttpProbe.RequestFailed(callSpanTime(), ioe))
        }
    }

    override fun responseHeadersStart(call: Call) {
        httpProbe?.let { 
            it.addProcess(HttpProbe.ResponseHeadersStart(callSpanTime()))
        }
    }

    override fun responseHeadersEnd(call: Call, response: okhttp3.Response) {
        httpProbe?.let { 
            // The status code and response headers are captured here, at the end of the header
            // stage rather than at callEnd.
            it.addProcess(HttpProbe.ResponseHeadersEnd(callSpanTime(), response.code, response.headers.toMap()))
        }
    }

    override fun responseBodyStart(call: Call) {
        httpProbe?.let { 
            it.addProcess(HttpProbe.ResponseBodyStart(callSpanTime()))
        }
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        httpProbe?.let { 
            // The response text also comes from the request's Body tag, not from the Response
            // object.
            val body = call.request().tag(BizHttpInterceptor.Body::class.java)
            // read lazily, when the probe is serialized
            val responseProvider : () -> String = { body?.response ?: "" }
            it.addProcess(HttpProbe.ResponseBodyEnd(callSpanTime(),  byteCount, responseProvider))
        }
    }

    override fun responseFailed(call: Call, ioe: IOException) {
        httpProbe?.let { 
            it.addProcess(HttpProbe.ResponseFailed(callSpanTime(), ioe))
        }
    }

    override fun callEnd(call: Call) {
        httpProbe?.let { 
            // CallEnd is added before sending, so the last stage carries the call's total
            // duration.
            it.addProcess(HttpProbe.CallEnd(callSpanTime()))
            FlyEye.sendProbeAsync {
                it
            }
        }
    }

    override fun callFailed(call: Call, ioe: IOException) {
        httpProbe?.let { 
            it.addProcess(HttpProbe.CallFailed(callSpanTime(), ioe))
            // A failed call goes to sendProbe, not to sendProbeAsync as in callEnd.
            FlyEye.sendProbe {
                it
            }
        }
    }
}
