/*
 * Shows an upgrade dialog fragment on the activity's main thread and turns the user's choice into
 * a Boolean for a caller on a background thread. show bridges the threads with a Channel: a
 * coroutine on Dispatchers.Main builds the fragment through showDialogOnMainThrad, each fragment
 * callback sends one value, and the blocked runBlocking returns the first value it receives.
 */
package com.ixrenix.apaas.service.appupgrade

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import com.ixrenix.apaas.service.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.Channel

class UpgradeDialog(val activity: Activity, val updateAppBean: UpdateAppBean) {

    internal val INTENT_KEY = "update_dialog_values"
    internal val THEME_KEY = "theme_color"
    internal val TOP_IMAGE_KEY = "top_resId"
    private val UPDATE_APP_KEY = "UPDATE_APP_KEY"

    /**
     * Shows the dialog on the main thread and blocks the calling thread until the user
     * either taps upgrade (true) or dismisses the dialog (false).
     * Returns false straight away when called from the main thread.
     */
    fun show(delegate: UpgradeDialogDelegate): Boolean {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            return false
        } else {
            return runBlocking {
                // A Channel created with no capacity is a rendezvous channel, so each send
                // suspends until the waiting receive below takes the value.
                val channel = Channel<Boolean>()

                GlobalScope.launch(Dispatchers.Main) {
                    // Sending false here lets receive return when the activity is already
                    // finishing and no dialog will be shown.
                    if (activity.isFinishing) {
                        channel.send(false)
                        return@launch
                    }
                    this@UpgradeDialog.showDialogOnMainThrad(object : UpgradeDialogFragmentDelegate{
                        override fun upgradeDialogFragmentOnClickUpgradeButton(progress: UpdateDownloadProgress) {
                            // The upgrade path sends true before notifying the delegate, while
                            // both dismiss paths notify the delegate first and then send false.
                            runBlocking { channel.send(true) }
                            delegate.upgradeDialogFragmentOnClickUpgradeButton(progress)
                        }
                        override fun dismissUpgradeDialogFragment() {
                            delegate.dismissUpgradeDialog()
                            runBlocking { channel.send(false)}
                        }
                        override fun dismissUpgradeDialogFragmentAndVersion() {
                            delegate.dismissUpgradeDialogAndVersion()
                            runBlocking { channel.send(false) }
                        }
                    })
                }
                channel.receive()
            }
        }
    }

    internal fun showDialogOnMainThrad(delegate: UpgradeDialogFragmentDelegate) {
        if (activity == null || activity.isFinishing)return
        val msgBundle = Bundle()
        // putSerializable accepts only a Serializable, so UpdateAppBean must implement it for this
        // line to compile.
        msgBundle.putSerializable(INTENT_KEY, updateAppBean)
        msgBundle.putInt(THEME_KEY, -0x53A3)
        msgBundle.putInt(TOP_IMAGE_KEY, R.mipmap.top_3)
        val newFragment = UpdateDialogFragment()
        newFragment.arguments = msgBundle
        newFragment.show(
            activity.fragmentManager,
            "dialog",
            delegate
        )
    }
}
