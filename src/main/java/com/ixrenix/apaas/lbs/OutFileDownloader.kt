/*
 * Downloads a URL to a file with the shared BizHttpClient and reports the outcome through
 * OutFileDownCallBack as 1 for success or 2 for failure. The request is enqueued asynchronously,
 * and the response is streamed to disk in 4096-byte chunks, replacing any existing file of the
 * same name. Results from the response path are posted to the main thread through Dispatcher,
 * while network failures and errors in building the request call back directly on the network or
 * calling thread.
 */
package com.ixrenix.apaas.lbs

import com.ixrenix.apaas.servicese.bizhttp.BizHttpClient
import com.ixrenix.apaas.utils.Dispatcher
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class OutFileDownloader {
    companion object {
        fun download(
            url: String, fileName: String,
            filePath: String, callBack: OutFileDownCallBack
        ) {
            try {
                val request = Request.Builder().url(url).get().build()
                val okHttpClient: OkHttpClient = BizHttpClient.client
                okHttpClient.newCall(request).enqueue(object : Callback {

                    override fun onFailure(call: Call, e: IOException) {
                        e.printStackTrace()
                        // Called directly on the OkHttp callback thread, not through
                        // Dispatcher.main.
                        callBack.callback(2)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        var outFile: FileOutputStream? = null
                        var inputStream: InputStream? = null
                        try {
                            // Only status 200 counts as success; any other code, including other
                            // 2xx codes, goes to the failure branch.
                            if (response.code == 200 && response.body != null) {
                                inputStream = response.body!!.byteStream()
                                val files = File(filePath, fileName)

                                // Deletes the old file first so the result holds only the new
                                // download.
                                if (files.exists()) {
                                    files.delete()
                                }

                                outFile = FileOutputStream(files)
                                val bytes = ByteArray(4096)

                                var len = -1
                                do {
                                    // read returns -1 at end of stream, and only the bytes
                                    // actually read are written, so a final partial chunk of 1000
                                    // bytes writes just those 1000.
                                    len = inputStream.read(bytes)

                                    if (len != -1) {
                                        outFile.write(bytes, 0, len)
                                    }
                                } while (len != -1)

                                outFile.flush()
                                outFile.close()
                                inputStream.close()
                                Dispatcher.main {
                                    callBack.callback(1)
                                }
                            } else {
                                // Closes the unused body to release the connection.
                                response.body?.close()
                                Dispatcher.main {
                                    callBack.callback(2)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            //文件下载失败，删除文件，调用callback
                            val files = File(filePath, fileName)
                            if (files.exists()) {
                                files.delete()
                            }
                            Dispatcher.main {
                                callBack.callback(2)
                            }
                        } finally {
                            // Runs on every path; on success the streams were already closed
                            // above.
                            outFile?.close()
                            inputStream?.close()
                        }
                    }
                })
            } catch (e: Exception) {
                // Catches errors thrown while building or enqueuing the request, such as an
                // invalid URL, and reports failure synchronously on the caller's thread.
                callBack.callback(2)
            }
        }
    }
}
