/*
 * Blocks the host Activity behind a non-cancelable tips dialog until the offline state for the
 * given tables resolves to RELEASED, then calls onContinue; the exit button or back calls onExit
 * instead. The companion show() tears down any earlier instance, registers the new one and calls
 * the instance show(). That method samples the state once on the IO dispatcher, then polls it
 * every POLL_INTERVAL_MS through OfflineGateStateResolver. Each changed state rebuilds the dialog.
 * Release, exit and host teardown all end in dismissSafely, which cancels the scope, clears
 * OfflineRetryState and drops the static reference.
 */
package com.ixrenix.apaas.engine.bizuiengine.offlinegate

import android.app.Activity
import android.app.Dialog
import android.view.KeyEvent
import com.ixrenix.apaas.engine.persistence.OfflineTaskDownloader
import com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.OfflineRetryState
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.util.ConfirmDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 离线数据补齐拦截弹窗。
 *
 * 互斥展示、不可取消；轮询离线状态，就绪后自动释放。
 * 仅覆盖当前 Activity。
 */
class OfflineGateDialog(
    private val hostActivity: Activity,
    private val blockedTables: Set<String>,
    private val onContinue: () -> Unit,
    private val onExit: () -> Unit,
) {
    /**
     * Main-dispatched so rendering and callbacks run on the UI thread; after dismissSafely cancels
     * it, later launches never run, so an instance is single-use.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var gateDialog: Dialog? = null
    /**
     * Remembers the state on screen so a poll returning the same state does not close and reopen
     * the dialog.
     */
    private var lastRenderedState: OfflineGateUiState? = null

    fun show() {
        scope.launch {
            // A missing sample or any exception while reading or resolving falls back to LOADING,
            // so the gate still shows and polling keeps trying.
            val initialState = withContext(Dispatchers.IO) {
                runCatching {
                    val sample = OfflineGateCoordinator.currentState() ?: return@runCatching null
                    sample to OfflineGateStateResolver.resolve(
                        blockedTables = blockedTables,
                        snapshot = sample.snapshot,
                        stillPending = sample.pending,
                        retryFailed = sample.retryFailed,
                        retrying = OfflineRetryState.retrying,
                    )
                }.getOrNull()
            }?.second ?: OfflineGateUiState.LOADING

            // Ready at first check: no dialog appears, only the toast, and onContinue runs at
            // once.
            if (initialState == OfflineGateUiState.RELEASED) {
                release()
                return@launch
            }

            renderState(initialState)
            startPolling()
        }
    }

    private fun startPolling() {
        scope.launch {
            while (isActive) {
                delay(POLL_INTERVAL_MS)
                // When the host is going away, polling stops and the gate is torn down without
                // calling either callback.
                if (hostActivity.isFinishing || hostActivity.isDestroyed) {
                    dismissSafely()
                    break
                }
                // A null sample or a read failure skips this tick and waits for the next one.
                val sample = withContext(Dispatchers.IO) {
                    runCatching { OfflineGateCoordinator.currentState() }.getOrNull()
                } ?: continue
                val state = OfflineGateStateResolver.resolve(
                    blockedTables = blockedTables,
                    snapshot = sample.snapshot,
                    stillPending = sample.pending,
                    retryFailed = sample.retryFailed,
                    retrying = OfflineRetryState.retrying,
                )
                if (state == OfflineGateUiState.RELEASED) {
                    // release cancels the scope, but this coroutine runs on until its next
                    // suspension point, so onContinue still runs before break ends the loop.
                    release()
                    break
                }
                renderState(state)
            }
        }
    }

    private fun renderState(state: OfflineGateUiState) {
        if (state == lastRenderedState) return
        lastRenderedState = state
        // The old dialog is closed before a new one opens, so this instance holds at most one gate
        // dialog.
        dismissGate()
        val ui = OfflineGateDialogUiResolver.resolve(state)
        val dialog = ConfirmDialog.openTips(
            context = hostActivity,
            title = ui.title.translate(),
            content = ui.subTitle.translate(),
            confirm = if (ui.showRetry) "重试".translate() else "返回上一页".translate(),
            cancel = if (ui.showRetry) "返回上一页".translate() else "",
            isCenter = true,
            confirmColor = if (ui.showRetry) "#000000" else "",
            cancelColor = if (ui.showRetry) "" else "#000000",
        ) { type ->
            when (type) {
                // In FAILED the positive button retries; in LOADING, with showRetry false, it
                // leaves the page.
                TipDialog.ButtonType.POSITIVE -> if (ui.showRetry) retry() else exit()
                TipDialog.ButtonType.NEGATIVE -> exit()
                else -> Unit
            }
        }
        gateDialog = dialog
        // Not cancelable, so back does nothing by default; the key listener maps back to exit and
        // acts only on key-up, so one press calls onExit once.
        gateDialog?.setCancelable(false)
        gateDialog?.setOnKeyListener { _, keyCode, event ->
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    if (event.action == KeyEvent.ACTION_UP) {
                        exit()
                        true
                    } else {
                        false
                    }
                }
                else -> false
            }
        }
    }

    private fun retry() {
        // Shows LOADING before starting the retry, so feedback is immediate; polling then picks up
        // whatever state follows.
        renderState(OfflineGateUiState.LOADING)
        OfflineTaskDownloader.retryBlockedDirect(blockedTables = blockedTables)
    }

    private fun release() {
        dismissSafely()
        TipDialog.showToast("离线数据已就绪".translate(), hostActivity)
        onContinue()
    }

    private fun exit() {
        dismissSafely()
        onExit()
    }

    private fun dismissGate() {
        val dialog = gateDialog
        // The field is cleared before dismissing, so a failed dismiss is only logged and never
        // retried.
        gateDialog = null
        dialog?.let {
            try {
                if (it.isShowing) it.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun dismissSafely() {
        scope.cancel()
        // 清除重试状态
        OfflineRetryState.clear()
        // The identity check stops an older instance that is being torn down from clearing a newer
        // registered one.
        if (currentOfflineGateDialog === this) {
            currentOfflineGateDialog = null
        }
        dismissGate()
    }

    companion object {
        private const val POLL_INTERVAL_MS = 500L

        @Volatile
        private var currentOfflineGateDialog: OfflineGateDialog? = null

        fun show(
            activity: Activity,
            blockedTables: Set<String>,
            onContinue: () -> Unit,
            onExit: () -> Unit,
        ) {
            // A finishing or destroyed host gets no gate, and neither callback runs.
            if (activity.isFinishing || activity.isDestroyed) return
            dismissCurrent()
            val dialog = OfflineGateDialog(
                hostActivity = activity,
                blockedTables = blockedTables,
                onContinue = onContinue,
                onExit = onExit,
            )
            currentOfflineGateDialog = dialog
            dialog.show()
        }

        fun dismissCurrent() {
            val dialog = currentOfflineGateDialog ?: return
            // Cleared first, so the identity check inside dismissSafely finds nothing to clear.
            currentOfflineGateDialog = null
            dialog.dismissSafely()
        }
    }
}
