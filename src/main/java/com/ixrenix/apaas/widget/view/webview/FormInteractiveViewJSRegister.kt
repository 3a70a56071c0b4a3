/*
 * Keeps a process-wide list of WebViewExtension objects, each built by reflection from a class
 * given to register; getBinders returns a copy.
 */
package com.ixrenix.apaas.widget.view.webview

import java.lang.reflect.Constructor

object FormInteractiveViewJSRegister {

    private val list = mutableListOf<WebViewExtension>()

    fun getBinders(): List<WebViewExtension> = list.toList()

    fun <T : WebViewExtension> register(binder: Class<T>) {
        try {
            val constructors: Array<Constructor<*>> = binder.constructors
            // If there is no public constructor, first() throws; that error and any failed
            // instantiation are printed and nothing is added.
            val firstOrNull = constructors.first()
            val newInstance = firstOrNull.newInstance() as WebViewExtension
            list.add(newInstance)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
