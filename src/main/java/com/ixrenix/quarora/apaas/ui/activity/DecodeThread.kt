/*
 * Runs a Looper thread that hosts a ScanHandler built from the default QR scan parameters. Other
 * threads start it and then read handler, which waits on a one-shot latch until run() has created
 * the handler. If handler is read on a thread that was never started, it waits forever.
 */
package com.ixrenix.quarora.apaas.ui.activity

import android.os.Handler
import android.os.Looper

import java.util.concurrent.CountDownLatch

class DecodeThread : Thread {
    constructor()
    constructor(delegate: ScanHandlerDelegate) {
        this.delegate = delegate
    }
    var delegate: ScanHandlerDelegate? = null
    private var scanHandler: ScanHandler? = null
    private val handlerInitLatch = CountDownLatch(1)

    // Blocks until the looper thread has created its handler
    val handler: Handler? get() {
        try {
            handlerInitLatch.await()
        } catch (ie: InterruptedException) {
            // An interrupted wait is reported to the delegate and returns the current scanHandler,
            // which may still be null.
            delegate?.decodeFailure(ie)
        }
        return scanHandler
    }

    fun clean() {
        delegate = null
        scanHandler?.delegate = null
        scanHandler = null
    }

    override fun run() {
        Looper.prepare()
        scanHandler = ScanHandler(ScanParam.defaultQRScanParam()).apply {
            // The delegate is copied when run executes; later changes reach the handler only
            // through clean.
            this.delegate = this@DecodeThread.delegate
        }
        handlerInitLatch.countDown()
        Looper.loop()
    }
}
