/*
 * Delivers a CompletionCallback's success or failure through Dispatcher.mainIfNeed. JvmName gives
 * Java callers the class CompletionCallbackKt.
 */
@file:JvmName("CompletionCallbackKt")

package com.ixrenix.apaas.utils

fun <T> mainThreadSuccessHandler(callback: CompletionCallback<T>, result:T) {
    Dispatcher.mainIfNeed {
        callback.successHandler(result)
    }
}

fun <T> mainThreadFailHandler(callback: CompletionCallback<T>, e:java.lang.Exception) {
    Dispatcher.mainIfNeed {
        callback.failHandler(e)
    }
}
