/*
 * Receives the upgrade dialog's outcome: one of two dismiss variants, or an upgrade tap with
 * progress.
 */
package com.ixrenix.apaas.service.appupgrade

interface UpgradeDialogDelegate {
    fun dismissUpgradeDialog()
    fun dismissUpgradeDialogAndVersion()
    fun upgradeDialogFragmentOnClickUpgradeButton(progress: UpdateDownloadProgress)
}
