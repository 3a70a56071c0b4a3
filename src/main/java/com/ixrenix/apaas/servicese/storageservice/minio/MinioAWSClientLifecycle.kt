/*
 * Process-wide caches: one MinioAWSClient per callback uniqueID, and one shared OkHttpClient with
 * 10 s connect, read and write timeouts for downloads.
 */
package com.ixrenix.apaas.servicese.storageservice.minio

import com.ixrenix.apaas.servicese.storageservice.OSSClientCallback
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class MinioAWSClientLifecycle{
    companion object {
        private val clients = mutableMapOf<String, MinioAWSClient>()
        private var okHttpClient: OkHttpClient? = null

        /**
         * Locking on the companion makes concurrent callers with the same uniqueID share one
         * client. That client keeps the first callback it was built with, so later callbacks with
         * the same ID change neither its provider info nor its credential source.
         */
        fun getClient(callBack: OSSClientCallback): MinioAWSClient {
            synchronized(this){
                val key = callBack.uniqueID
                val oldClient = clients[key]
                if(oldClient == null){
                    val client = MinioAWSClient(callBack)
                    clients[key] = client
                    return client
                }else {
                    return oldClient
                }
            }
        }

        /**
         * Builds the shared client lazily on the first call inside the lock. Later calls return
         * the same instance.
         */
        fun getOkhttpClient(): OkHttpClient? {
            if(okHttpClient == null){
                synchronized(this){
                    if(okHttpClient == null){
                        okHttpClient = OkHttpClient().newBuilder()
                                .connectTimeout(10L, TimeUnit.SECONDS)
                                .readTimeout(10L, TimeUnit.SECONDS)
                                .writeTimeout(10L, TimeUnit.SECONDS)
                                .build()
                    }
                }
            }
            return okHttpClient
        }
    }
}
