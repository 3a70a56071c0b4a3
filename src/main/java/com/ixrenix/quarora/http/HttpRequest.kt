/*
 * Sends GET and POST requests through HttpURLConnection on a Dispatcher background thread and
 * reports the body text or an exception to an HttpRequestCallBack. Both public methods build a
 * connection with createHttpURLConnectionClient, which writes any body before connecting. On
 * status 200 they read the whole body with doResponseCode202, which always disconnects. Automatic
 * redirects are off, and only postRequest resends once, to the 302 Location header. Other statuses
 * and thrown exceptions go to onFailure, and non-200 statuses are also sent as a FlyEye
 * ThrowProbe.
 */
package com.ixrenix.quarora.http

import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.flyeye.probe.ThrowProbe
import com.ixrenix.apaas.utils.Dispatcher
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL

class HttpRequest {

    companion object{

        /**
         * Follows one redirect at most. The second response is read without checking its status; a
         * status of 400 or above makes reading the input stream throw, which the catch routes to
         * onFailure.
         */
        fun postRequest(header: Map<String, String>?, url:String , body:String , callBack: HttpRequestCallBack){
            Dispatcher.thread {
                try {
                    var conn = createHttpURLConnectionClient(header, url, body, "POST")
                    when (conn.responseCode) {
                        200 -> {
                            doResponseCode202(conn, callBack)
                        }
                        302 -> {
                            // The same headers and body are resent to this location, still as
                            // POST.
                            val location = conn.getHeaderField("Location")
                            conn.disconnect()
                            conn = createHttpURLConnectionClient(header, location, body, "POST")
                            doResponseCode202(conn, callBack)
                        }
                        else -> {
                            conn.disconnect()
                            // The message carries the status code, so a 404 gives "HTTP响应异常:404".
                            onFailure(callBack,Exception("HTTP响应异常:" + conn.responseCode))
                            FlyEye.sendProbe { ThrowProbe(Exception("HTTP响应异常:" + conn.responseCode)) }
                        }
                    }
                } catch (e: Exception) {
                    // Covers bad URLs, connect or read timeouts after 5000 ms, and I/O errors
                    // while writing or reading.
                    onFailure(callBack,e)
                    e.printStackTraceAndLog()
                }
            }
        }

        fun getRequest(header: Map<String, String>?, url: String, callBack: HttpRequestCallBack) {
            Dispatcher.thread {
                try {
                    val conn = createHttpURLConnectionClient(header, url, "", "GET")
                    if (conn.responseCode == 200) {
                        doResponseCode202(conn, callBack)
                    } else {
                        conn.disconnect()
                        onFailure(callBack,Exception("HTTP响应异常:" + conn.responseCode))
                        FlyEye.sendProbe { ThrowProbe(Exception("HTTP响应异常:" + conn.responseCode)) }
                    }
                } catch (e: Exception) {
                    onFailure(callBack,e)
                    e.printStackTraceAndLog()
                }
            }
        }

        /**
         * A null or empty header map adds no request properties, and an empty body means nothing
         * is written.
         */
        private fun createHttpURLConnectionClient(
            header: Map<String, String>?,
            url: String,
            body: String,
            requestMethod: String
        ): HttpURLConnection {
            val conn = (URL(url).openConnection() as HttpURLConnection)
            if (header != null && header.isNotEmpty()) {
                for (value in header.entries) {
                    conn.setRequestProperty(value.key, value.value)
                }
            }
            conn.doInput = true //允许输入流，即允许下载
            conn.doOutput = body.isNotEmpty() //有请求体时才允许输出流
            conn.useCaches = false //不允许使用缓存
            conn.requestMethod = requestMethod //请求方式
            conn.connectTimeout = 5000
            conn.readTimeout = 5000
            // Kept off so that postRequest sees a 302 itself instead of the connection following
            // it.
            conn.instanceFollowRedirects = false
            if (body.isNotEmpty()) {
                // Chunk length 0 selects the default chunk size; this must be set before the
                // output stream is obtained.
                conn.setChunkedStreamingMode(0)
                // Getting the output stream opens the connection, so the connect() call below has
                // no further effect for POST bodies.
                conn.outputStream.write(body.toByteArray(charset("UTF-8")))
            }
            conn.connect()
            return conn
        }

        /**
         * Buffers the entire body in memory in 10 KB reads and decodes it with the platform
         * default charset. The finally blocks close the stream, then disconnect, even when reading
         * throws. onResponse runs only after a full successful read.
         */
        private fun doResponseCode202(conn: HttpURLConnection, callBack: HttpRequestCallBack) {
            val response = try {
                val inStream = conn.inputStream
                try {
                    val buffer = ByteArray(1024 * 10)
                    var len: Int
                    val bout = ByteArrayOutputStream()
                    while (inStream.read(buffer).also { len = it } > -1) {
                        bout.write(buffer, 0, len)
                    }
                    val text = bout.toString()
                    bout.close()
                    text
                } finally {
                    inStream.close()
                }
            } finally {
                conn.disconnect()
            }
            onResponse(callBack,response)
        }

        /**
         * Success and failure results both go through Dispatcher.threadIfNeed before reaching the
         * callback.
         */
        private fun onResponse(callBack: HttpRequestCallBack, response: String) {
            Dispatcher.threadIfNeed {
                callBack.onResponse(response)
            }
        }


        private fun onFailure(callBack:HttpRequestCallBack,error: Exception) {
            Dispatcher.threadIfNeed {
                callBack.onFailure(error)
            }
        }
    }
}
