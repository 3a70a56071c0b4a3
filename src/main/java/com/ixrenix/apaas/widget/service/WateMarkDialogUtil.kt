/*
 * Shows a dialog with two choices, each of which dismisses the dialog and then calls onRetry or
 * onCancel on the given handler.
 */
package com.ixrenix.apaas.widget.service

import android.app.Activity

import com.afollestad.materialdialogs.MaterialDialog
import com.ixrenix.apaas.utils.translate

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class WateMarkDialogUtil {
    companion object {
        fun showMarkDialog(
            context: Activity,
            handleWarkMarkInterface: HandlePhotoService.HandleWarkMarkInterface
        ) {
            // The dialog is built and shown on the main dispatcher, so this can be called from a
            // background thread.
            GlobalScope.launch(Dispatchers.Main) {
                // Because setCancelable(false) is applied at the end, the two buttons are the only
                // way the dialog closes and reports back.
                MaterialDialog.Builder(context)
                    .title(translate("水印生成失败"))
                    .positiveText(translate("再试一次"))
                    .negativeText(translate("放弃照片"))
                    .content("定位获取失败，请删除该照片重新拍照。")
                    .onPositive { dialog, _ ->
                        dialog.dismiss()
                        handleWarkMarkInterface.onRetry()
                    }
                    .onNegative { dialog, _ ->
                        dialog.dismiss()
                        handleWarkMarkInterface.onCancel()
                    }
                    .build().builder.show().setCancelable(false)
            }
        }
    }
}
