/*
 * Buffers log records in a multi-process MMKV store under time-based IDs and hands them to the
 * configured storeSnoopContent sink. Each record is written to MMKV first, then saved locally on a
 * single-thread dispatcher and sent either at once (logAtOnce) or in batches once ten entries are
 * cached (logDelay). A timer started by init flushes the whole cache every ten minutes. Keys the
 * sink reports as sent are removed from MMKV, and isCheckFullCache, guarded by lockTag, keeps
 * batch flushes from overlapping. init must run before any log call because mmkv and config are
 * lateinit.
 */
package com.ixrenix.apaas.servicese.snoop

import android.content.Context
import com.tencent.mmkv.MMKV
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

class Snoop {

    companion object {

        private lateinit var config: SnoopConfig
        private lateinit var mmkv: MMKV
        private var timer: Timer? = null

        /**
         * Only the two log methods check this; the timer keeps flushing cached entries while it is
         * false.
         */
        private var isEnable = true
        fun isEnable() = isEnable
        fun setEnable(isEnable: Boolean){
            this.isEnable = isEnable
        }

        fun init(context: Context, config: SnoopConfig){
            MMKV.initialize(context)
            mmkv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null)
            this.config = config
            // resume returns early if the timer is already running, so a repeated init swaps
            // config but does not start a second timer.
            resume()
        }

        private val lockTag = Any()
        private val fullCacheCount = 10
        @Volatile
        private var isCheckFullCache = true
        /**
         * One thread, so saveToLocal calls run in the order the log calls were made.
         */
        private val execute = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

        /**
         * Starts true so that the first resume call goes ahead.
         */
        private var isStopSendSnoop = true
        private fun stopSendSnoop() {
            isStopSendSnoop = true
            timer?.cancel()
            timer = null
        }
        private fun resume() {
            if (!isStopSendSnoop) return
            isStopSendSnoop = false
            timer = Timer()
            // Delay 0 makes the first flush run immediately, then every 600000 ms on the timer
            // thread, with the send posted to the main thread.
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    if (isStopSendSnoop) return
                    synchronized(lockTag) {
                        if (isCheckFullCache){
                            val map = prepareSendContent()
                            if (map.isEmpty()) return

                            GlobalScope.launch(Dispatchers.Main){
                                sendContent(map)
                            }
                        }
                    }
                }
            }, 0, 10 * 60 * 1000L)
        }

        /**
         * The entry stays in MMKV until the sink reports its key, so a failed immediate send is
         * retried by a later batch or timer flush.
         */
        @JvmOverloads
        fun logAtOnce(isRecordCallStack: Boolean = false, content: ()->SnoopContent) {
            try {
                if (!isEnable) return
                var callStack = ""
                if (isRecordCallStack) {
                    callStack = makeCallStack()
                }

                val cnt = content.invoke()
                cnt.id = makeID()
                cnt.callStack = callStack
                val cache = cnt.makeCache()
                mmkv.encode(cnt.id,cache)

                GlobalScope.launch(execute) {
                    config.storeSnoopContent.saveToLocal(cnt)
                    // The local save happens even when sending is stopped; only the send is
                    // skipped.
                    if (isStopSendSnoop) return@launch

                    GlobalScope.launch(Dispatchers.Main){
                        if (isStopSendSnoop) return@launch
                        config.storeSnoopContent.sendToService(mapOf(cnt.id to cache)) {
                                successedKey ->
                            if (successedKey.isNullOrEmpty()) return@sendToService
                            mmkv.removeValuesForKeys(successedKey)
                        }
                    }
                }
            } catch (e: Exception) {
                // Only exceptions from the content lambda, ID creation or the MMKV write land
                // here; failures inside the launched coroutines are not caught.
                e.printStackTrace()
            }
        }

        /**
         * Example: when the tenth cached entry arrives and no batch is in flight, all ten keys are
         * sent together.
         */
        @JvmOverloads
        fun logDelay(isRecordCallStack: Boolean = false, content: ()->SnoopContent) {
            try {
                if (!isEnable) return
                var callStack = ""
                if (isRecordCallStack) {
                    callStack = makeCallStack()
                }

                val cnt = content.invoke()
                cnt.id = makeID()
                cnt.callStack = callStack
                mmkv.encode(cnt.id, cnt.makeCache())

                GlobalScope.launch(execute) {
                    config.storeSnoopContent.saveToLocal(cnt)
                    if (isStopSendSnoop) return@launch

                    synchronized(lockTag) {
                        if (isCheckFullCache) {
                            if (mmkv.count() >= fullCacheCount) {
                                val pairs = prepareSendContent()
                                GlobalScope.launch(Dispatchers.Main) {
                                    sendContent(pairs)
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun sendContent(content: Map<String, String>) {
            if (isStopSendSnoop) return
            // The flag is reset even when no keys come back; if ten or more entries remain, such
            // as ones added during the send, the next batch starts at once.
            config.storeSnoopContent.sendToService(content) { successedKey ->
                synchronized(lockTag) {
                    isCheckFullCache = true
                    if (successedKey.isNullOrEmpty()) return@sendToService
                    mmkv.removeValuesForKeys(successedKey)
                    if (mmkv.count() >= fullCacheCount) {
                        val pairs = prepareSendContent()
                        GlobalScope.launch(Dispatchers.Main) {
                            sendContent(pairs)
                        }
                    }
                }
            }
        }

        private fun prepareSendContent(): Map<String, String> {
            val pairs: MutableMap<String, String> = mutableMapOf()
            // Keys go in reverse of the order allKeys returns them, and missing values become
            // empty strings.
            mmkv.allKeys()?.reversedArray()?.forEach { key ->
                val value = mmkv.getString(key, "") ?: ""
                pairs[key] = value
            }
            // An empty cache leaves batching enabled, so later calls are not blocked.
            if (pairs.isNotEmpty()) {
                isCheckFullCache = false
            }
            return pairs
        }

        private fun makeCallStack(): String {
            val stackTrace = Thread.currentThread().stackTrace
            // Drops the first five frames and keeps at most six. With 20 frames the slice is
            // 5..10; with 10 or fewer the range is empty.
            return stackTrace.slice(5..minOf(10, stackTrace.size - 6)).toString()// 丢弃前5 个
        }

        /**
         * SimpleDateFormat is not thread-safe, so it is used only under idLock.
         */
        private val idFormat = SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA)
        private val idLock = Any()
        private var lastIdTime = 0L
        private fun makeID(): String {
            synchronized (idLock){
                // IDs strictly increase: two calls in the same millisecond T get T and T+1, and
                // the loop also skips IDs already stored in MMKV.
                var time = maxOf(System.currentTimeMillis(), lastIdTime + 1)
                var id = idFormat.format(Date(time))
                while (mmkv.containsKey(id)) {
                    time++
                    id = idFormat.format(Date(time))
                }
                lastIdTime = time
                return id
            }
        }

    }

}
