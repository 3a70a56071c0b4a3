/*
 * Builds 64-bit ids from three parts: milliseconds since START_STAMP, a 10-bit machine id and a
 * 12-bit per-millisecond sequence. nextId is synchronized because it updates the shared sequence
 * and lastStamp. The companion keeps one instance keyed by the Android ID.
 */
package com.ixrenix.apaas.utils

import kotlin.random.Random
import kotlin.text.Charsets

class SnowFlake(machineId: Any) {
    private var sequence: Long = 0L
    private var lastStamp: Long = -1L
    private val machineId: Long

    companion object {
        // 起始的时间戳
        private const val START_STAMP = 1270193001000
        // 每一部分占用的位数
        private const val SEQUENCE_BIT: Long = 12 //序列号占用的位数
        private const val MACHINE_BIT: Long = 10   //机器标识占用的位数
        // 每一部分的最大值
        private const val MAX_SEQUENCE: Long = (-1L shl SEQUENCE_BIT.toInt()).inv()
        private const val MAX_MACHINE_NUM: Long = (-1L shl MACHINE_BIT.toInt()).inv()
        // 每一部分向左的位移
        private const val MACHINE_LEFT = SEQUENCE_BIT
        private const val TIMESTAMP_LEFT = SEQUENCE_BIT + MACHINE_BIT

        @JvmStatic
        private val flake = SnowFlake(DeviceUtil.getAndroidID(ApplicationContext.getContext()))
        fun getNextId() = flake.nextId()

        fun test() {
            val flake = SnowFlake(11)
            val begin = System.currentTimeMillis()
            for (i in 0..9) {
                println(flake.nextId())
            }
            println(System.currentTimeMillis() - begin)
        }
    }

    init {
        this.machineId = when (machineId) {
            is Long -> machineId
            is Int -> machineId.toLong()
            is Double -> machineId.toLong()
            is Float -> machineId.toLong()
            else -> convertIdToInt(machineId.toString())
        }
        // MAX_MACHINE_NUM is 1023. Numeric ids are truncated first, so 11.9 becomes 11.
        require(!(this.machineId > MAX_MACHINE_NUM || this.machineId < 0)) { "machineId can't be greater than MAX_MACHINE_NUM or less than 0" }
    }

    private fun convertIdToInt(strId: String): Long {
        val bArr = strId.toByteArray(Charsets.UTF_8)
        var fix = 0L
        for (x in bArr) {
            fix += x
        }
        // For an ASCII id the byte sum plus a random value below 100000, taken mod 1024, lands in
        // 0..1023. The same id can therefore map to different machine ids in different instances.
        return (fix + Random.nextLong(100000)) % 1024
    }

    @Synchronized
    fun nextId(): Long {
        var currStamp = getNewStamp()
        if (currStamp < lastStamp) {
            throw RuntimeException("Clock moved backwards.  Refusing to generate id")
        }
        if (currStamp == lastStamp) {
            // This evaluates as (sequence + 1) and 4095. After 4095 it wraps to 0, and the code
            // then waits for the next millisecond so timestamp and sequence stay unique.
            sequence = sequence + 1 and MAX_SEQUENCE
            if (sequence == 0L) {
                currStamp = getNextMill()
            }
        } else {
            sequence = 0L
        }
        lastStamp = currStamp

        // Subtraction binds tighter than shl. For example, offset 1, machine 11 and sequence 0
        // give (1 shl 22) + (11 shl 12) = 4194304 + 45056 = 4239360.
        return currStamp - START_STAMP shl TIMESTAMP_LEFT.toInt() or (machineId shl MACHINE_LEFT.toInt()) or sequence
    }

    private fun getNextMill(): Long {
        var mill = getNewStamp()
        while (mill <= lastStamp) {
            mill = getNewStamp()
        }
        return mill
    }

    private fun getNewStamp(): Long = System.currentTimeMillis()
}
