package com.ixrenix.apaas.service.appupgrade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

/**
 * Upgrade prompt: the new version and its notes, upgrade, and (unless forced) skip or later.
 * While the APK downloads the dialog shows the progress.
 */
public class UpdateDialogFragment extends DialogFragment {
    private UpgradeDialogFragmentDelegate delegate;

    public void show(FragmentManager manager, String tag, UpgradeDialogFragmentDelegate delegate) {
        this.delegate = delegate;
        // Kept across a rotation, so the recreated dialog's buttons still reach the delegate.
        setRetainInstance(true);
        show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        UpdateAppBean bean = (UpdateAppBean) getArguments().getSerializable("update_dialog_values");
        setCancelable(!bean.isConstraint());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setIcon(getArguments().getInt("top_resId"))
                .setTitle("发现新版本 " + bean.getNewVersion())
                .setMessage(bean.getUpdateLog())
                .setPositiveButton("立即升级", null);
        if (!bean.isConstraint()) {
            builder.setNegativeButton("以后再说", (d, w) -> delegate.dismissUpgradeDialogFragment());
            if (bean.isShowIgnoreVersion()) {
                builder.setNeutralButton("忽略此版本", (d, w) -> delegate.dismissUpgradeDialogFragmentAndVersion());
            }
        }
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            v.setEnabled(false);
            delegate.upgradeDialogFragmentOnClickUpgradeButton(new UpdateDownloadProgress() {
                @Override
                public void onStart() {
                    dialog.setMessage("正在下载 0%");
                }

                @Override
                public void onProgress(float progress, long total) {
                    dialog.setMessage("正在下载 " + (int) (progress * 100) + "%");
                }

                @Override
                public void onException() {
                    dialog.setMessage("下载失败");
                    v.setEnabled(true);
                }

                @Override
                public void onFinish() {
                    dismissAllowingStateLoss();
                }
            });
        }));
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // The old dialog's late dismiss notice would otherwise close the retained fragment after a rotation.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
