/*
 * An OkHttp EventListener that records each stage of a call as a timed line. Each callback passes
 * a fixed label to printEvent, which prints the time in seconds since the call-start label to
 * standard output and appends the same time to resultList. The start time is a single field that
 * callStart resets, so each call needs its own instance for its times to be measured from that
 * call's start.
 */
package com.ixrenix.quarora.apaas.ui.detection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/** A call event listener that prints events to the console in a human-readable format. */
public final class PrintEventsNonConcurrent {
    public static final class PrintingEventListener extends EventListener {
        /**
         * Stays 0 until the call-start label arrives; before that, elapsed values would be the raw
         * nanoTime.
         */
        long callStartNanos;
        public List<String> resultList = new ArrayList<>();

        private void printEvent(String name) {
            long nowNanos = System.nanoTime();
            // Matched by exact string equality, so only the label passed by callStart resets the
            // start time.
            if (name.equals("开始请求")) {
                callStartNanos = nowNanos;
            }
            long elapsedNanos = nowNanos - callStartNanos;
            // For example, 1,500,000,000 elapsed ns prints as "1.500" followed by the label.
            System.out.printf("%.3f %s%n", elapsedNanos / 1000000000d, name);
            // Each entry spans two lines, time then action, joined by the platform line separator.
            resultList.add(String.format("时间: %.3f s %n动作: %s", elapsedNanos / 1000000000d, name));
        }

        @Override
        public void callStart(Call call) {
            printEvent("开始请求");
        }

        @Override
        public void dnsStart(Call call, String domainName) {
            printEvent("开始解析dns");
        }

        @Override
        public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
            printEvent("dns解析结束");
        }

        @Override
        public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
            printEvent("尝试连接");
        }

        @Override
        public void secureConnectStart(Call call) {
            printEvent("secureConnectStart");
        }

        @Override
        public void secureConnectEnd(Call call, Handshake handshake) {
            printEvent("安全连接结束");
        }

        @Override
        public void connectEnd(
                Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
            printEvent("连接结束");
        }

        @Override
        public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
                Protocol protocol, IOException ioe) {
            // OkHttp may try another route after this, so a further connect-start line can follow.
            printEvent("连接失败");
        }

        @Override
        public void connectionAcquired(Call call, Connection connection) {
            // OkHttp fires this for pooled connections too, so it can appear without any preceding
            // connect lines.
            printEvent("连接已建立");
        }

        @Override
        public void connectionReleased(Call call, Connection connection) {
            printEvent("连接已释放");
        }

        @Override
        public void requestHeadersStart(Call call) {
            printEvent("传送request header");
        }

        @Override
        public void requestHeadersEnd(Call call, Request request) {
            printEvent("request header传送结束");
        }

        @Override
        public void requestBodyStart(Call call) {
            printEvent("传送request body");
        }

        @Override
        public void requestBodyEnd(Call call, long byteCount) {
            printEvent("request body传送结束");
        }

        @Override
        public void requestFailed(Call call, IOException ioe) {
            printEvent("request数据传送失败");
        }

        @Override
        public void responseHeadersStart(Call call) {
            printEvent("接收response Headers");
        }

        @Override
        public void responseHeadersEnd(Call call, Response response) {
            printEvent("response Headers接收完毕");
        }

        @Override
        public void responseBodyStart(Call call) {
            printEvent("接收response Body");
        }

        @Override
        public void responseBodyEnd(Call call, long byteCount) {
            printEvent("response Body传送完毕");
        }

        @Override
        public void responseFailed(Call call, IOException ioe) {
            printEvent("response数据接收失败");
        }

        @Override
        public void callEnd(Call call) {
            // Each call ends with either this line or the failure line below.
            printEvent("接口测试结束");
        }

        @Override
        public void callFailed(Call call, IOException ioe) {
            printEvent("接口测试失败");
        }
    }
}
