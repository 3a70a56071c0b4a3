/*
 * Merges concurrent downloads to the same local path into one transfer. The first caller for a
 * storePath registers an empty waiter map and downloads through OSSStorageService. Later callers
 * register a Semaphore under their tag and block on it. Every read and write of the shared map
 * happens under lock. When the first caller ends, by success or failure, it releases every waiter
 * and removes the path entry. cancel lets a waiter leave early.
 */
package com.ixrenix.apaas.engine.core.imagermerchant

import com.ixrenix.apaas.servicese.storageservice.OSSStorageService
import java.io.File
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

object UniqDownload {

    private val lock = Any()
    /**
     * Keyed by storePath. An entry exists while a first caller is downloading that path, and its
     * inner map holds one waiting semaphore per tag.
     */
    private val uniq: MutableMap<String, HashMap<String, Semaphore>> = mutableMapOf()

    /**
     * 下载文件（阻塞方式）
     *
     * @param tag 唯一标识下载来源
     * @param providerKey 文件属性
     * @param dateTime 文件属性
     * @param storePath 本地路径
     * @param params 其他参数
     */
    @Throws(Exception::class)
    fun downloadFile(
        tag: String,
        providerKey: String,
        dateTime: String,
        storePath: String,
        params: Map<String, Any>? = null
    ) {
        var error: Exception? = null
        // 检索是否在下载队列中
        val semaphore = synchronized(lock) {
            val downloadForUniqPath = uniq[storePath]
            if (downloadForUniqPath == null) {
                uniq[storePath] = hashMapOf()
                return@synchronized null
            } else {
                // 有其他请求在处理了，挂起等待
                val semaphore = Semaphore(0)
                downloadForUniqPath[tag] = semaphore
                return@synchronized semaphore
            }
        }
        try {
            if (semaphore != null) {
                // 有其他请求在处理了，等待
                semaphore.tryAcquire(30, TimeUnit.SECONDS)
                if (!File(storePath).exists()) {
                    // 文件不存在
                    throw Exception("Uniq下载文件不存在")
                }
            } else {
                // 无其他请求在排队处理，开始处理
                OSSStorageService.downloadFile(
                    providerKey = providerKey,
                    dateTime = dateTime,
                    storePath = storePath,
                    params = params,
                )
            }
        } catch (e: Exception) {
            // Failure cleanup runs here because the finally block rethrows the stored error before
            // its own cleanup.
            error = e
            if (semaphore != null) {
                synchronized(lock) { uniq[storePath]?.remove(tag) }
            } else {
                synchronized(lock) {
                    uniq[storePath]?.apply {
                        forEach { (_, value) -> value.release() }
                    }
                    uniq.remove(storePath)
                }
            }
        } finally {
            error?.let { throw it }
            if (semaphore != null) {
                // 释放资源
                synchronized(lock) { uniq[storePath]?.remove(tag) }
            } else {
                // 处理完成，将队列中其他下载请求解锁
                synchronized(lock) {
                    // Waiters wake whether or not the download succeeded, and each one checks the
                    // file itself.
                    uniq[storePath]?.apply {
                        forEach { (_, value) -> value.release() }
                    }
                    uniq.remove(storePath)
                }
            }
        }
    }

    /**
     * 主动取消排队中的下载请求
     */
    fun cancel(tag: String, storePath: String) {
        synchronized(lock) {
            val downloadForUniqPath = uniq[storePath]
            downloadForUniqPath?.get(tag)?.release()
            downloadForUniqPath?.remove(tag)
            // An empty waiter map causes the whole path entry to be removed.
            if ((downloadForUniqPath?.size ?: 0) <= 0) {
                uniq.remove(storePath)
            }
        }
    }
}
