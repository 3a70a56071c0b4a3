/*
 * Records OkHttp call lifecycle events as formatted text lines for later inspection. A replaceable
 * listener factory sits in the companion and defaults to OkHttp's no-op listener. The nested
 * listener turns each lifecycle callback into one entry tagged with a call key and the seconds
 * elapsed since the last call start. Entries accumulate in a public list in callback order.
 */
package com.ixrenix.apaas.servicese.bizhttp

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
import okhttp3.internal.asFactory

class BizHttpEventsUtil {
    companion object {
        /**
         * Process-wide and assignable, so a `PrintingEventListener` is only produced for calls if
         * some caller replaces this default no-op factory.
         */
        var factory: EventListener.Factory = EventListener.NONE.asFactory()
    }

    class PrintingEventListener : EventListener() {
        /**
         * Shared by every call this instance observes, so a later `callStart` resets the reference
         * point for all entries that follow; it stays 0 until the first `callStart`, so earlier
         * events report raw `nanoTime` as elapsed time.
         */
        private var callStartNanos: Long = 0
        private val resultMap = mutableMapOf<String, List<String>>()
        @JvmField
        var resultList = mutableListOf<String>()

        /**
         * Elapsed seconds come from the nanosecond difference divided by 1e9. For example, a
         * `callStart` at 5_000_000_000 ns followed by `dnsStart` at 5_250_000_000 ns gives an
         * entry showing 0.250 s.
         */
        private fun printEvent(url: String, name: String) {
            val nowNanos = System.nanoTime()
            // Only this label resets the clock, so it must match the text passed by `callStart`
            // exactly.
            if (name == "开始请求") {
                callStartNanos = nowNanos
            }
            val elapsedNanos = nowNanos - callStartNanos
            val format = String.format(
                "地址: %s %n 时间: %.3f s %n动作: %s",
                url,
                elapsedNanos / 1000000000.0,
                name
            )
            resultList.add(format)
            String.format("地址: %s %n时间: %.3f s %n动作: %s %n", url, elapsedNanos / 1000000000.0, name)
        }

        override fun callStart(call: Call) {
            printEvent(call.hashCode().toString() + "_" + call.request().url, "开始请求")
        }

        override fun dnsStart(call: Call, domainName: String) {
            printEvent(
                call.hashCode().toString() + "_" + call.request().url,
                "开始解析dns: $domainName"
            )
        }

        override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
            // The resolved address list is embedded through its `toString`, after a literal
            // newline.
            printEvent(
                call.hashCode().toString() + "_" + call.request().url,
                "dns解析结束: $domainName \n 途径列表: $inetAddressList"
            )
        }

        /**
         * Logged once per connection attempt, so a route retry produces several entries for one
         * call.
         */
        override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
            printEvent(
                call.hashCode().toString() + "_" + call.request().url,
                "尝试连接: $inetSocketAddress"
            )
        }

        override fun secureConnectStart(call: Call) {
            printEvent(call.hashCode().toString() + "_" + call.request().url, "secureConnectStart")
        }

        override fun secureConnectEnd(call: Call, handshake: Handshake?) {
            printEvent(call.hashCode().toString() + "_" + call.request().url, "安全连接结束")
        }

        override fun connectEnd(
            call: Call,
            inetSocketAddress: InetSocketAddress,
            proxy: Proxy,
            protocol: Protocol?
        ) {
            printEvent(call.hashCode().toString() + "_" + call.request().url, "连接结束")
        }

        override fun connectFailed(
            call: Call,
            inetSocketAddress: InetSocketAddress,
            proxy: Proxy,
            protocol: Protocol?,
            ioe: IOException
        ) {
            // Unlike the request and response failure callbacks, the exception is not included in
            // this entry.
            printEvent(call.hashCode().toString() + "_" + call.request().url, "连接失败")
        }

        override fun connectionAcquired(call: Call, connection: Connection) {
            printEvent(call.hashCode().toString() + "_" + call.request().url, "连接已建立")
        }

        override fun connectionReleased(call: Call, connection: Connection) {
            printEvent(call.hashCode().toString() + "_" + call.request().url, "连接已释放")
        }

        override fun requestHeadersStart(call: Call) {
            printEvent(call.hashCode().toString() + "_" + call.request().url, "传送request header")
        }

        override fun requestHeadersEnd(call: Call, request: Request) {
            printEvent(call.hashCode().toString() + "_" + call.request().url, "request header传送结束")
        }

        override fun requestBodyStart(call: Call) {
            printEvent(call.hashCode().toString() + "_" + call.request().url, "传送request body")
        }

        override fun requestBodyEnd(call: Call, byteCount: Long) {
            printEvent(
                call.hashCode().toString() + "_" + call.request().url,
                "request body传送结束,长度: $byteCount"
            )
        }

        override fun requestFailed(call: Call, ioe: IOException) {
            // The `IOException`'s `toString` (class and message) is appended so the failure cause
            // appears in the entry.
            printEvent(
                call.hashCode().toString() + "_" + call.request().url,
                "request数据传送失败: $ioe"
            )
        }

        override fun responseHeadersStart(call: Call) {
            printEvent(call.hashCode().toString() + "_" + call.request().url, "接收response Headers")
        }

        override fun responseHeadersEnd(call: Call, response: Response) {
            printEvent(
                call.hashCode().toString() + "_" + call.request().url,
                "response Headers接收完毕"
            )
        }

        override fun responseBodyStart(call: Call) {
            printEvent(call.hashCode().toString() + "_" + call.request().url, "接收response Body")
        }

        override fun responseBodyEnd(call: Call, byteCount: Long) {
            printEvent(
                call.hashCode().toString() + "_" + call.request().url,
                "response Body传送完毕,长度: $byteCount"
            )
        }

        override fun responseFailed(call: Call, ioe: IOException) {
            printEvent(
                call.hashCode().toString() + "_" + call.request().url,
                "response数据接收失败: $ioe"
            )
        }

        override fun callEnd(call: Call) {
            printEvent(call.hashCode().toString() + "_" + call.request().url, "接口测试结束")
        }

        override fun callFailed(call: Call, ioe: IOException) {
            // The exception is not included here, so the entry only marks that the call failed.
            printEvent(call.hashCode().toString() + "_" + call.request().url, "接口测试失败")
        }
    }
}
