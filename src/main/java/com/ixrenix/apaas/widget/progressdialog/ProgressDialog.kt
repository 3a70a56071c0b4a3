/*
 * Shows a modal progress dialog through a headless fragment that is found by TAG in the activity's
 * fragment manager, or added on first use, so wrappers on the same activity share one fragment.
 * Public methods forward to that fragment and do nothing if the activity was finishing or
 * destroyed at construction, since the reference then stays null. Continue keeps one shared dialog
 * and a call counter, so overlapping open and close calls show a single dialog that closes after
 * the last close.
 */
package com.ixrenix.apaas.widget.progressdialog

import android.app.Activity
import com.ixrenix.apaas.utils.Dispatcher
import java.util.Timer
import java.util.TimerTask

class ProgressDialog {

    companion object {
        private val TAG = ProgressDialog::class.java.name
    }

    private var progressDialogFragment: ProgressDialogFragment? = null

    constructor(activity: Activity) {
        if (!activity.isDestroyed && activity.isFinishing == false){
            progressDialogFragment = getFragment(activity)
        }
    }
    /**
     * Opens the dialog at once; without a cancelHandler the user cannot cancel it.
     */
    @JvmOverloads
    constructor(activity: Activity, tip: String, cancelHandler: (() -> Int)? = null) {
        if (!activity.isDestroyed && activity.isFinishing == false){
            progressDialogFragment = getFragment(activity)
            openProgress(tip,cancelHandler)
        }
    }
    // 显示另外的按钮
    @JvmOverloads
    constructor(activity: Activity, tip: String, btn_title: String, externalHandler: (() -> Int)? = null, cancelHandler: (() -> Int)? = null){
        if (!activity.isDestroyed && activity.isFinishing == false){
            progressDialogFragment = getFragment(activity)
            openProgress(tip,btn_title,externalHandler,cancelHandler)
        }
    }

    private fun getFragment(activity: Activity): ProgressDialogFragment {
        var progressDialogFragment = findRxPermissionsFragment(activity)
        if (progressDialogFragment == null){
            progressDialogFragment = ProgressDialogFragment()
            val fragmentManager = activity.fragmentManager
            fragmentManager.beginTransaction().add(progressDialogFragment, TAG).commitAllowingStateLoss()
            // Running the commit now attaches the fragment, so its activity is non-null when a
            // constructor calls openProgress right after.
            fragmentManager.executePendingTransactions()
        }
        return progressDialogFragment
    }

    private fun findRxPermissionsFragment(activity: Activity): ProgressDialogFragment? {
        return activity.fragmentManager.findFragmentByTag(TAG) as ProgressDialogFragment?
    }

    fun getActivity(): Activity? {
        return progressDialogFragment?.activity
    }

    @JvmOverloads
    fun openProgress(tip: String, cancelHandler: (() -> Int)? = null) {
        progressDialogFragment?.openProgress(tip,cancelHandler)
    }
    @JvmOverloads
    fun openProgress(tip: String, externalText: String?, externalHandler: (() -> Int)? = null, cancelHandler: (() -> Int)? = null) {
        progressDialogFragment?.openProgress(tip,externalText, externalHandler, cancelHandler)
    }
    fun closeProgress() {
        progressDialogFragment?.closeProgress()
    }
    fun modifyContent(content: String) {
        progressDialogFragment?.modifyContent(content)
    }




    // 解决多次调用问题
    object Continue {
        private var progressDialog: ProgressDialog? = null
        private var timer: Timer? = null
        private var count: Int = 0
        @Synchronized
        fun open(activity: Activity,tip: String){
            // A dialog owned by another activity is closed and the counter restarted, so the new
            // activity gets its own dialog.
            if (progressDialog != null && progressDialog?.getActivity() != activity){
                count = 0
                progressDialog?.closeProgress()
                timer?.cancel()
                timer = null
            }
            // Example: opening twice on one activity gives count 2 and the second call only
            // replaces the text; one close leaves 1 and the dialog stays, the next close reaches 0
            // and closes it.
            count ++
            if (count>1){
                progressDialog?.modifyContent(tip)
                return
            }
            // A fresh Timer for each shown dialog backs the delayed close; forceClose cancels it.
            timer = Timer()
            progressDialog = ProgressDialog(activity,tip)
        }
        @Synchronized
        fun close(){
            count --
            if (count<=0){
                forceClose(null)
            }
        }
        /**
         * The timer is null while no dialog is open, so nothing is scheduled then; otherwise the
         * timer thread hands close() to Dispatcher.main after delyTime milliseconds.
         */
        fun close(delyTime: Long){
            timer?.schedule(object : TimerTask(){
                override fun run(){
                    Dispatcher.main {
                        close()
                    }
                }
            }, delyTime)
        }

        /**
         * A non-null activity closes only the dialog that activity owns; null closes whatever is
         * open and resets the counter.
         */
        fun forceClose(activity: Activity?){
            if (activity != null && activity != progressDialog?.getActivity()){
                return
            }
            count = 0
            progressDialog?.closeProgress()
            progressDialog = null
            timer?.cancel()
            timer = null
        }

    }
}
