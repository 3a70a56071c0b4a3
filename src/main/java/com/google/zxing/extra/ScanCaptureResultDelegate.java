// Receiver of a scan screen's results (written from its callers).
package com.google.zxing.extra;

import java.util.List;

/**
 * Receives what a scan screen reads: each result, whether scanning goes on, and the end.
 */
public interface ScanCaptureResultDelegate {

    /** Handles one scanned text; returns the results to show. */
    List<String> handleScanResult(String result);

    boolean isContinueScan();

    void onScanComplete();
}
