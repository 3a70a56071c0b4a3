// Interface of the scan screen's Bluetooth sources, met by BluetoothRawScanDelegate and BluetoothScanDelegateImpl.
package com.google.zxing.extra;

import java.util.List;
import java.util.Set;

/**
 * Bluetooth source of the scan screen: finds candidates, keeps the user's selection.
 */
public interface BluetoothScanDelegate {

    interface Candidate {
        String getKey();

        String getText();

        String getRaw();
    }

    interface Callback {
        void onCandidateAdded(Candidate candidate);

        void onCandidateRemoved(String key);

        void onScanError(String message);

        void onBluetoothUnavailable(String message);
    }

    void setCallback(Callback callback);

    void startScan();

    void stopScan();

    void clearState();

    List<Candidate> getCandidates();

    void toggleSelection(String key);

    boolean hasSelection();

    Set<String> getSelectedKeys();
}
