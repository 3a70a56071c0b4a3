/*
 * Formats a millisecond duration as mm:ss, or as hh:mm:ss once it reaches an hour. For example,
 * 3725000 ms is 3725 s, which is 62 min 5 s, giving 01:02:05.
 */
package com.ixrenix.apaas.utils

object TimeUtil {
    fun convertTimeToFormat(duration : Long) : String{
        if (duration <= 0L) {
            return "00:00"
        }
        // 按照毫秒
        val millS = 1000
        // 按照秒为倍率
        var sec = duration / millS
        // 如果不足1s,则显示1s
        if (sec == 0L){
            // Durations of 1 to 999 ms show as one second.
            return "00:01"
        }
        // 按照分为倍率
        var min = sec / 60
        sec %= 60
        // 按照时为倍率
        var hour = min / 60
        min %= 60
        return if (hour != 0L)
            String.format("%02d:%02d:%02d", hour, min, sec)
        else
            String.format("%02d:%02d", min, sec)
    }
}
