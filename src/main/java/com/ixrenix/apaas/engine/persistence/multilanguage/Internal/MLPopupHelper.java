/*
 * Shows a single-choice language dialog whose items, preselected index and selection handling all
 * come from an MLCallback.
 */
package com.ixrenix.apaas.engine.persistence.multilanguage.Internal;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.ixrenix.apaas.engine.R;

import java.util.List;

public class MLPopupHelper {

    public interface MLCallback {
        // init data
        List<String> getInitData();

        // selected index
        int getSelectedIndex();

        // Data did selected
        void onItemSelected(int index);
    }

    /**
     * 生成弹窗
     * @param context 上下文
     * @param title 弹窗标题
     */
    public static void constructPopupMenu(Context context, String title, MLCallback callback) {
        // An empty list shows nothing, and a single item is chosen automatically as index 0
        // without any dialog.
        List<String> temp = callback.getInitData();

        if (temp.size() == 0) {
            return;
        }

        if (temp.size() <= 1) {
            callback.onItemSelected(0);

            return;
        }

        // Used as the preselected position in the list returned by getInitData.
        int index = callback.getSelectedIndex();

        new MaterialDialog.Builder(context)
                .title(title)
                .titleGravity(GravityEnum.CENTER)
                .contentColor(Color.BLACK)
                .backgroundColorRes(R.color.gray)
                .theme(Theme.LIGHT) //更改整体背景
                .items(temp)
                .itemsColor(Color.BLACK)
                .itemsCallbackSingleChoice(index, (dialog, itemView, position, text) -> {
                        // Reports the tapped position, which matches the list index from
                        // getInitData; returning true lets the choice be accepted.
                        callback.onItemSelected(position);

                        return true;
                })
                .positiveText("确定")
                .negativeText("取消")
                .show();
    }

}
