/*
 * Adapts BluetoothScanManager to the BluetoothScanDelegate interface. Construction builds the
 * manager and registers a single forwarding callback. That callback relays each manager event to
 * whichever delegate callback is currently set and wraps candidates in CandidateWrapper.
 * Selection, state and candidate queries are passed straight through to the manager.
 */
package com.ixrenix.apaas.vm.scene.scan

import android.content.Context
import com.google.zxing.extra.BluetoothScanDelegate
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2

/**
 * Thin wrapper - delegates everything to [BluetoothScanManager].
 */
class BluetoothScanDelegateImpl(
    private val context: Context,
    private val formPage: FormPage2,
    private val matchapiCode: String,
    private val isMultiSelect: Boolean,
    private val ibeaconUuids: List<String> = emptyList()
) : BluetoothScanDelegate {

    /**
     * This is null until setCallback is called and is reset to null by stopScan, so events
     * arriving at those times are dropped.
     */
    private var callback: BluetoothScanDelegate.Callback? = null
    private val scanManager = BluetoothScanManager(context, formPage, matchapiCode, ibeaconUuids)

    // Forwards manager events to the currently registered delegate callback
    private val managerCallback = object : BluetoothScanManager.Callback {
        override fun onCandidateAdded(candidate: MatchApiCaller.Candidate) {
            // A new wrapper is made for every event, so two wrappers for the same candidate are
            // not the same object.
            callback?.onCandidateAdded(CandidateWrapper(candidate))
        }
        override fun onCandidateRemoved(key: String) {
            callback?.onCandidateRemoved(key)
        }
        override fun onScanError(message: String) {
            callback?.onScanError(message)
        }
        override fun onBluetoothUnavailable(message: String) {
            callback?.onBluetoothUnavailable(message)
        }
    }

    init {
        // Registering at construction means manager events are forwarded even before startScan is
        // called.
        scanManager.setCallback(managerCallback)
    }

    override fun setCallback(cb: BluetoothScanDelegate.Callback) {
        callback = cb
    }

    override fun startScan() {
        // The forwarder is re-registered on each start. After stopScan, setCallback must be called
        // again, or started scans deliver no events to the caller.
        scanManager.setCallback(managerCallback)
        scanManager.startScan()
    }

    override fun stopScan() {
        scanManager.stopScan()
        // Only the outer callback is cleared here, and the manager keeps the forwarder registered.
        callback = null
    }

    override fun clearState() {
        scanManager.clearState()
    }

    override fun getCandidates(): List<BluetoothScanDelegate.Candidate> {
        // Each call builds a new list of fresh wrappers over the manager's current candidates.
        return scanManager.getCandidates().map { CandidateWrapper(it) }
    }

    override fun toggleSelection(key: String) {
        scanManager.toggleSelection(key)
    }

    override fun hasSelection(): Boolean = scanManager.hasSelection()

    override fun getSelectedKeys(): Set<String> = scanManager.getSelectedKeys()

    /**
     * Each getter reads through to the wrapped candidate on every access instead of copying
     * values.
     */
    private class CandidateWrapper(private val candidate: MatchApiCaller.Candidate) : BluetoothScanDelegate.Candidate {
        override fun getKey(): String = candidate.key
        override fun getText(): String = candidate.text
        override fun getRaw(): String? = candidate.raw
    }
}
