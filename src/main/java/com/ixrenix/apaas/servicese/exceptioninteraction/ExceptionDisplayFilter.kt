/*
 * Ordered registry of ExceptionDisplay handlers that ExceptionAlert consults, filled from classes
 * or class names.
 */
package com.ixrenix.apaas.servicese.exceptioninteraction

/**
 *  异常显示过滤器
 */
object ExceptionDisplayFilter {

    private val list = mutableListOf<ExceptionDisplay>()

    val filter:Array<ExceptionDisplay>
        get() =  list.toTypedArray()

    fun register(className: String ) {

        try {
            // Failures to load or create the class are printed and skipped.
            val c = Class.forName(className) as Class<ExceptionDisplay>
            register(c)
        }catch (e:Exception){
            e.printStackTrace()
        }


    }

    fun <T: ExceptionDisplay> register(clazz: Class<T>) {
        try {
            // Calls the first public constructor with no arguments, so a handler whose constructor
            // needs parameters throws and is not added.
            val display  = clazz.constructors.first().newInstance() as ExceptionDisplay
            list.add(display)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
}
