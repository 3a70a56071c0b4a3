// Hand-off of results and callbacks between a scan's opener and the scan screen (written from its callers).
package com.google.zxing.extra;

/**
 * Hand-off between the code that opens a scan screen and the screen: the result delegate, the
 * match-api runner and the tip callback of the open screen.
 */
public final class ScanCaptureResult {

    public interface ScanMatchApiRunner {
        void runMatchApi(String scanText, String sourceType);
    }

    /** status 0 is a match; other values are failures shown with the tip. */
    public interface ScanTipCallback {
        void showScanTip(String key, String result, String tip, int status);
    }

    private static ScanCaptureResultDelegate delegate;
    private static ScanMatchApiRunner matchApiRunner;
    private static ScanTipCallback scanTipCallback;
    private static boolean matchApiInProgress;

    private ScanCaptureResult() {
    }

    public static void setDelagate(ScanCaptureResultDelegate d) {
        delegate = d;
    }

    public static ScanCaptureResultDelegate getDelegate() {
        return delegate;
    }

    /** Ends one scan session: the delegate, the runner and the tip callback are dropped. */
    public static void cleanDelegate() {
        delegate = null;
        matchApiRunner = null;
        scanTipCallback = null;
        matchApiInProgress = false;
    }

    public static void setMatchApiRunner(ScanMatchApiRunner runner) {
        matchApiRunner = runner;
    }

    public static ScanMatchApiRunner getMatchApiRunner() {
        return matchApiRunner;
    }

    public static void setMatchApiInProgress(boolean inProgress) {
        matchApiInProgress = inProgress;
    }

    public static boolean isMatchApiInProgress() {
        return matchApiInProgress;
    }

    public static void setScanTipCallback(ScanTipCallback callback) {
        scanTipCallback = callback;
    }

    public static ScanTipCallback getScanTipCallback() {
        return scanTipCallback;
    }
}
