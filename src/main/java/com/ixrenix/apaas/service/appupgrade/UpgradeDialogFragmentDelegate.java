package com.ixrenix.apaas.service.appupgrade;

/**
 * The upgrade click passes in a listener that receives download progress.
 */
public interface UpgradeDialogFragmentDelegate {
    /**
     * onClick upgrade button
     */
    void upgradeDialogFragmentOnClickUpgradeButton(UpdateDownloadProgress progress);

    /**
     * dismiss dialog
     */
    void dismissUpgradeDialogFragment();
    /**
     * dismiss dialog and update version
     */
    void dismissUpgradeDialogFragmentAndVersion();
}
