/*
 * Reads server time through a method found by reflection. source reads the ServiceTimeSource
 * annotation on a class and stores the first public method whose name contains its from text.
 * invokeServiceTime later calls that method and turns its result into a Date.
 */
package com.ixrenix.apaas.utils

import java.lang.reflect.Method
import java.util.Date

/**
 * 获取时间源的类，外部使用ServiceTimeSource传入。
 */
object ServiceTime {
    private var from: Method? = null

    fun source(clazz: Class<*>) {
        val cz = clazz.annotations.find { it is ServiceTimeSource } as ServiceTimeSource? ?: return
        val fromStr = cz.from
        val fromMethod = clazz.methods.find { it.name.contains(fromStr) } ?: return
        from = fromMethod
    }

    internal fun invokeServiceTime():Date?{
        if (from==null)return null
        return try {
            // invoke(null) needs a static method. A non-numeric String fails toLong, which lands
            // in the catch and gives null.
            val ret = from!!.invoke(null)
            (if (ret is String) ret.toLong() else if(ret is Long) ret else null)?.let{ Date(it) }
        } catch (e: Exception) {
            e.printStackTrace();null
        }
    }
}
