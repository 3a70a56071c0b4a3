/*
 * View extensions that wrap a lambda in SafeClickListener and replace the view's click listener;
 * the one-argument form keeps the 1000 ms default.
 */
@file:JvmName("SafeClickListenerKt")

package com.ixrenix.apaas.photolib.util

import android.view.View

fun View.setOnSafeClickListener(onSafeClick: (View) -> Unit) {
    val safeClickListener = SafeClickListener{
        onSafeClick(it)
    }
    setOnClickListener(safeClickListener)
}

fun View.setOnSafeClickListener(interval:Int,onSafeClick: (View) -> Unit) {
    val safeClickListener = SafeClickListener(interval){
        onSafeClick(it)
    }
    setOnClickListener(safeClickListener)
}
