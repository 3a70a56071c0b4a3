package com.ixrenix.apaas.engine.message.customermessage

import android.content.Context

/** Opens the screen of a message type; registered by class name in MessageDisplayRegister. */
abstract class MessageLink {
    abstract fun link(context: Context, msgType: String, param: Map<String, @JvmSuppressWildcards Any?>)
}
