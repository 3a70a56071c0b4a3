package com.ixrenix.apaas.servicese.snoop.alioss

import com.ixrenix.apaas.servicese.snoop.alioss.request.Request
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class ServiceClient(
    var endpoint: String
) {

    /**
     * At most two workers and 100 queued uploads. Beyond that, submit throws
     * RejectedExecutionException, which propagates out of sendRequest because it is outside the
     * try.
     */
    private val executor = ThreadPoolExecutor(
        1,
        2,
        30,
        TimeUnit.SECONDS,
        ArrayBlockingQueue(100),
        Executors.defaultThreadFactory(),
        ThreadPoolExecutor.AbortPolicy()
    ).apply {
        // The idle core thread also exits after 30 seconds.
        allowCoreThreadTimeOut(true)
    }

    fun sendRequest(request: Request): Boolean {
        val callableResult = executor.submit(Callable<Boolean> {
            var connection: HttpURLConnection? = null
            try {
                val urlString =
                    "https://${request.bucketName}.${endpoint}/${request.uri}"
                val url = URL(urlString)
                connection = url.openConnection() as HttpURLConnection
                for (entry in request.headers) {
                    connection.setRequestProperty(entry.key, entry.value)
                }
                connection.requestMethod = request.method
                connection.doOutput = true
                connection.doInput = true
                connection.useCaches = false
                connection.connectTimeout = 5000
                connection.readTimeout = 15000
                // Chunked mode with default chunk size, so the file is streamed rather than
                // buffered whole to compute Content-Length.
                connection.setChunkedStreamingMode(0)

                val outputStream = connection.outputStream
                request.bodyStream { inputStream ->
                    val buffer = ByteArray(409600)
                    while (true) {
                        val len = inputStream.read(buffer)
                        if (len != -1) {
                            outputStream.write(buffer, 0, len)
                        } else {
                            break
                        }
                    }
                }
                outputStream.close()

                // Only exactly 200 counts as success. Other 2xx codes return false.
                if (connection.responseCode == 200) {
                    return@Callable true
                }
            } catch (e: Exception) {
                e.printStackTrace()
                connection?.disconnect()
            }
            return@Callable false
        })
        return try {
            // On timeout the caller gets false, but the future is not cancelled and the upload may
            // still finish.
            callableResult.get(30, TimeUnit.SECONDS)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
