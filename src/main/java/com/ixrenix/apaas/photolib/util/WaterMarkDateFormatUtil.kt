/*
 * Formats watermark timestamps in a fixed GMT+08:00 zone and turns a yyyy-MM-dd date into a
 * translated weekday label. WaterMarkStoreUtil formats a timestamp first and passes its date part
 * to getDayOfWeek.
 */
package com.ixrenix.apaas.photolib.util

import com.ixrenix.apaas.utils.translate
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class WaterMarkDateFormatUtil {

    companion object {

        fun parseStamp2Date(s: Long, format: String?):String {
            // SimpleDateFormat throws on a null pattern, so callers must pass a format despite the
            // nullable type.
            val sdf = SimpleDateFormat(format)
            // Fixed zone makes output independent of the device setting, e.g. timestamp 0 with
            // "HH:mm" renders 08:00.
            sdf.timeZone = TimeZone.getTimeZone("GMT+08:00")
            return sdf.format(Date(s))
        }


        fun getDayOfWeek(dateTime:String):String {
            val calendar = Calendar.getInstance()
            // An empty string means today.
            if ( dateTime=="" ) {
                calendar.time = Date(System.currentTimeMillis())
            } else {
                val time = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                var myDate:Date? = null
                // On a parse failure the calendar keeps the current time from getInstance, so
                // today's weekday is returned instead of an error.
                try {
                    myDate = time.parse(dateTime)
                } catch (e:Exception) {
                    e.printStackTrace()
                }
                if (myDate!=null) {
                    calendar.time = Date(myDate.time)
                }
            }


            // DAY_OF_WEEK ranges from SUNDAY (1) to SATURDAY (7), so each value matches one branch
            // below.
            val dayWeek = calendar.get((Calendar.DAY_OF_WEEK))
            val dayStr = when (dayWeek) {
                Calendar.MONDAY -> {
                    translate("星期一")
                }
                Calendar.TUESDAY -> {
                    translate("星期二")
                }
                Calendar.WEDNESDAY -> {
                    translate("星期三")
                }
                Calendar.THURSDAY -> {
                    translate("星期四")
                }
                Calendar.FRIDAY -> {
                    translate("星期五")
                }
                Calendar.SATURDAY -> {
                    translate("星期六")
                }
                Calendar.SUNDAY -> {
                    translate("星期日")
                }
                else -> {
                    translate("星期日")
                }
            }

            return dayStr
        }
    }
}
