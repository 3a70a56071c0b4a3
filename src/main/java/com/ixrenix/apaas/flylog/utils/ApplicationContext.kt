package com.ixrenix.apaas.flylog.utils

import android.content.Context

/** The application context that FlyLog was started with. */
object ApplicationContext {
    lateinit var context: Context
        private set

    @JvmName("initContext")
    fun setContext(context: Context) {
        this.context = context
    }
}
