/*
 * Keeps one cached provider token in a process-wide singleton and fetches a new one from the
 * server when the cache is empty or the token has passed its UTC expiration by the TrueTimeService
 * clock. start resets the task group and warms the cache on a background thread. stop cancels
 * pending requests and clears the cache. Every read and write of the cached token happens under
 * the instance lock.
 */
package com.ixrenix.apaas.servicese.providertoken

import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.Dispatcher
import java.text.SimpleDateFormat
import java.util.TimeZone

class ProviderTokenMaintainer private constructor() {
    companion object {
        private val manger = ProviderTokenMaintainer()

        fun start() {
            manger.start()
            Dispatcher.thread{
                manger.syncGetProviderToken()
            }
        }

        fun syncGetProviderToken(): ProviderToken? {
            return manger.syncGetProviderToken()
        }

        fun stop() {
            manger.stop()
        }
    }

    private var providerToken: ProviderToken? = null
    private val taskGroup = BizTaskGroup();

    /**
     * 同步获取可用的提供商token
     */
    private fun syncGetProviderToken(): ProviderToken? {
        // The lock is held across the network request, so concurrent callers wait for a single
        // fetch and then reuse its result instead of fetching in parallel.
        synchronized(this) {
            val providerToken = this.providerToken
            if (providerToken != null) {
                val expirationTime = transfromTime(providerToken.expiration)
                /// 当前时间
                val currentTime = TrueTimeService.getTime()
                if (currentTime < expirationTime) {
                    return providerToken
                }
            }

            try {
                val response = providerTokenRequest()
                val json = response.dataAsJson().asJsonObject
                val providerToken = ProviderToken.fromJSON(json)
                this.providerToken = providerToken
                return providerToken
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
    }

    private fun providerTokenRequest(): BizHttpOKResult {
        return taskGroup.request(BizServiceTask::class){
            it.getBizURIRequest2(
                "/api/teapi/auth/servtoken"
            )
        }
    }


    private fun start() {
        taskGroup.reset()
    }

    private fun stop() {
        taskGroup.cancelAll()
        synchronized(this) {
            providerToken = null
        }
    }

    /**
     * Returns 0 for text that does not parse, which makes the cached token count as expired, so
     * every call fetches again.
     */
    private fun transfromTime(time: String): Long {
        try {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")
            return dateFormat.parse(time).time
        } catch (e: Exception) {
            return 0;
        }
    }
}
