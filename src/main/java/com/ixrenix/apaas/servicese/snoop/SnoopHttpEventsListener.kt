/*
 * Records, for one OkHttp call, the elapsed time of each lifecycle stage as a list of small maps.
 * When the call ends or fails, it serializes that list to JSON and hands it to Snoop as a
 * SnoopBizContent tagged http_perform or http_failed. Each callback appends one entry holding the
 * request's URL path and a stage key mapped to seconds since callStart; some stages also add the
 * body length or the exception. Timings are only right if OkHttp calls callStart first, and
 * factory gives each call its own listener so entries from different calls do not mix.
 */
package com.ixrenix.apaas.servicese.snoop

import android.util.Log
import com.google.gson.Gson
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.UUID
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

class SnoopHttpEventsListener() : EventListener() {
    private val id: String = UUID.randomUUID().toString()

    private var callStartNanos: Long = 0
    private val resultMap: MutableMap<String, MutableList<String>> = mutableMapOf()
    /**
     * Ordered log of stage entries, each a map of url path and one stage key to seconds, sometimes
     * with body_length or exception. It is exposed as a plain Java field, so Java callers can read
     * or replace it directly.
     */
    @JvmField
    var resultList: MutableList<Any> = mutableListOf()

    private fun printEvent(url: String, name: String) {
    }

    private fun printEventList() {
        Log.d("libHttpListener", resultList.toString());
    }

    private fun logToOSS(type: String) {
        // The lambda builds the JSON only when Snoop invokes it, so it reflects resultList at that
        // moment rather than at the call to logToOSS.
        Snoop.logDelay {
            SnoopBizContent(type, Gson().toJson(resultList).toString())
        }
    }

    // Seconds since callStart, truncated to millisecond precision
    private fun calSpentTime(): Double {
        val procTime = (System.nanoTime() - callStartNanos) / 1000000000.0
        // Example: 1,234,567,890 ns elapsed gives 1.23456789 s, times 1000 is 1234.56789, floored
        // to 1234, divided back to 1.234.
        val value = Math.floor(procTime * 1000) / 1000.0
        return value
    }

    override fun callStart(call: Call) {
        // Must be set before any other event, since calSpentTime subtracts this value; callStart's
        // own entry is therefore about 0.0.
        callStartNanos = System.nanoTime()
        printEvent(call.hashCode().toString() + "_" + call.request().url, "开始请求")
        resultList.add(mapOf(HTTP_URL to call.request().url.toUri().path, "start_call" to calSpentTime()))
    }

    override fun dnsStart(call: Call, domainName: String) {
        printEvent(call.hashCode().toString() + "_" + call.request().url, "开始解析dns: $domainName")
        resultList.add(mapOf(HTTP_URL to call.request().url.toUri().path, "begin_dns" to calSpentTime()))
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        printEvent(call.hashCode().toString() + "_" + call.request().url, "dns解析结束: $domainName \n 途径列表: $inetAddressList")
        resultList.add(mapOf(HTTP_URL to call.request().url.toUri().path, "end_dns" to calSpentTime()))
    }

    /**
     * OkHttp may try several routes, so start_connect and failed_connect can appear more than once
     * for one call before end_connect.
     */
    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        printEvent(call.hashCode().toString() + "_" + call.request().url, "尝试连接: $inetSocketAddress")
        resultList.add(mapOf(HTTP_URL to call.request().url.toUri().path, "start_connect" to calSpentTime()))
    }

    /**
     * TLS start and end add no entry, so handshake time shows only inside the gap between
     * start_connect and end_connect.
     */
    override fun secureConnectStart(call: Call) {
        printEvent(call.hashCode().toString() + "_" + call.request().url, "secureConnectStart")
    }

    override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        printEvent(call.hashCode().toString() + "_" + call.request().url, "安全连接结束")
    }

    override fun connectEnd(
        call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?
    ) {
        printEvent(call.hashCode().toString() + "_" + call.request().url, "连接结束")
        resultList.add(mapOf(HTTP_URL to call.request().url.toUri().path, "end_connect" to calSpentTime()))
    }

    override fun connectFailed(
        call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?, ioe: IOException
    ) {
        printEvent(call.hashCode().toString() + "_" + call.request().url, "连接失败")
        resultList.add(mapOf(HTTP_URL to call.request().url.toUri().path, "failed_connect" to calSpentTime()))
    }

    /**
     * With a pooled connection, OkHttp skips the dns and connect events, and this is the next
     * entry after start_call.
     */
    override fun connectionAcquired(call: Call, connection: Connection) {
        printEvent(call.hashCode().toString() + "_" + call.request().url, "连接已建立")
        resultList.add(mapOf(HTTP_URL to call.request().url.toUri().path, "acquired_connect" to calSpentTime()))
    }

    override fun connectionReleased(call: Call, connection: Connection) {
        printEvent(call.hashCode().toString() + "_" + call.request().url, "连接已释放")
        resultList.add(mapOf(HTTP_URL to call.request().url.toUri().path, "release_connection" to calSpentTime()))
    }

    override fun requestHeadersStart(call: Call) {
        printEvent(call.hashCode().toString() + "_" + call.request().url, "传送request header")
        resultList.add(mapOf(HTTP_URL to call.request().url.toUri().path, "start_request_headers" to calSpentTime()))
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        printEvent(call.hashCode().toString() + "_" + call.request().url, "request header传送结束")
        resultList.add(mapOf(HTTP_URL to call.request().url.toUri().path, "end_request_headers" to calSpentTime()))
    }

    override fun requestBodyStart(call: Call) {
        printEvent(call.hashCode().toString() + "_" + call.request().url, "传送request body")
        resultList.add(mapOf(HTTP_URL to call.request().url.toUri().path, "start_body_request" to calSpentTime()))
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        printEvent(call.hashCode().toString() + "_" + call.request().url, "request body传送结束,长度: $byteCount")
        // Only the two body end events carry LENGTH, the byte count OkHttp reports for that body.
        resultList.add(
            mapOf(
                HTTP_URL to call.request().url.toUri().path, "end_body_request" to calSpentTime(), LENGTH to byteCount
            )
        )
    }

    override fun requestFailed(call: Call, ioe: IOException) {
        printEvent(call.hashCode().toString() + "_" + call.request().url, "request数据传送失败: $ioe")
        // The IOException object itself is stored under EXP, so Gson serializes it along with the
        // timings.
        resultList.add(
            mapOf(
                HTTP_URL to call.request().url.toUri().path, "failed_request" to calSpentTime(), EXP to ioe
            )
        )
    }

    override fun responseHeadersStart(call: Call) {
        printEvent(call.hashCode().toString() + "_" + call.request().url, "接收response Headers")
        resultList.add(mapOf(HTTP_URL to call.request().url.toUri().path, "start_response_headers" to calSpentTime()))
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        printEvent(call.hashCode().toString() + "_" + call.request().url, "response Headers接收完毕")
        resultList.add(mapOf(HTTP_URL to call.request().url.toUri().path, "end_response_headers" to calSpentTime()))
    }

    override fun responseBodyStart(call: Call) {
        printEvent(call.hashCode().toString() + "_" + call.request().url, "接收response Body")
        resultList.add(mapOf(HTTP_URL to call.request().url.toUri().path, "start_response_body" to calSpentTime()))
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        printEvent(call.hashCode().toString() + "_" + call.request().url, "response Body传送完毕,长度: $byteCount")
        resultList.add(
            mapOf(
                HTTP_URL to call.request().url.toUri().path, "end_response_body" to calSpentTime(), LENGTH to byteCount
            )
        )
    }

    override fun responseFailed(call: Call, ioe: IOException) {
        printEvent(call.hashCode().toString() + "_" + call.request().url, "response数据接收失败: $ioe")
        resultList.add(
            mapOf(
                HTTP_URL to call.request().url.toUri().path, "failed_response" to calSpentTime(), EXP to ioe
            )
        )
    }

    override fun callEnd(call: Call) {
        printEvent(call.hashCode().toString() + "_" + call.request().url, "请求结束")
        resultList.add(mapOf(HTTP_URL to call.request().url.toUri().path, "end_call" to calSpentTime()))
        // Only callEnd and callFailed report, so a call that reaches neither is never sent; the
        // type string tells the two outcomes apart.
        logToOSS("http_perform");
    }

    override fun callFailed(call: Call, ioe: IOException) {
        printEvent(call.hashCode().toString() + "_" + call.request().url, "请求失败")
        resultList.add(
            mapOf(
                HTTP_URL to call.request().url.toUri().path, "failed_call" to calSpentTime(), EXP to ioe
            )
        )
        logToOSS("http_failed");
    }

    companion object {
        /**
         * Map keys shared by every entry; each entry's stage key is written inline instead.
         */
        private const val HTTP_URL = "url"
        private const val EXP = "exception"
        private const val LENGTH = "body_length"

        /**
         * Installing this factory gives each call a fresh listener, which keeps callStartNanos and
         * resultList per call. A single instance shared across calls would mix their entries and
         * reset the start time.
         */
        val factory: Factory = object : Factory {
            override fun create(call: Call): EventListener {
                return SnoopHttpEventsListener()
            }
        }
    }
}
