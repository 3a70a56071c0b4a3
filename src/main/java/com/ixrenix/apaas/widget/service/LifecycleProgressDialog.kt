package com.ixrenix.apaas.widget.service

import android.app.ProgressDialog
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

/** A progress dialog that closes itself when its activity is destroyed. */
class LifecycleProgressDialog(context: Context?) : ProgressDialog(context), LifecycleObserver {
    init {
        if (context is LifecycleOwner) {
            context.lifecycle.addObserver(this)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        dismiss()
    }
}
