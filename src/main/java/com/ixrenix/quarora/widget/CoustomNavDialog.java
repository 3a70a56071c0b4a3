/*
 * Confirmation dialog stretched to fill the window, showing a message, a confirm button and a
 * cancel button whose label can be replaced. Each button runs its optional listener and then
 * dismisses the dialog. The listeners are read at click time, so they can be set after
 * construction.
 */
package com.ixrenix.quarora.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.smartsfa.R;

public class CoustomNavDialog extends Dialog {

    private OnClickSubmitListener onClickSubmitListener;
    private OnClickCancleListener onClickCancleListener;

    private String leftOperatingStr = "";

    public CoustomNavDialog(Context context, String title, String confirm) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.dialog_coustom_nav_view);
        this.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        this.setCancelable(true);
        initView(context, title, confirm);
    }

    /**
     * leftOperatingStr must be stored before initView, which reads it to relabel the cancel
     * button; a null or empty string keeps the layout's own label.
     */
    public CoustomNavDialog(Context context, String title, String confirm, String leftOperatingStr) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.dialog_coustom_nav_view);
        this.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        this.setCancelable(true);
        this.leftOperatingStr = leftOperatingStr;
        initView(context, title, confirm);
    }

    private void initView(Context context, String title, String confirm) {
        TextView tvContent = this.findViewById(R.id.tv_content);
        tvContent.setText(title);
        // The cancel view is looked up with an id from the com.ixrenix.apaas.vm R class, so the
        // layout must contain a view with that id.
        TextView tvCancle = this.findViewById(com.ixrenix.apaas.vm.R.id.tv_cancle);
        if (!TextUtils.isEmpty(leftOperatingStr)) {
            tvCancle.setText(leftOperatingStr);
        }
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, and the dialog is dismissed even when no
                // listener is set.
                if (onClickCancleListener != null) {
                    onClickCancleListener.onCancleClick();
                }
                dismiss();
            }
        });

        TextView tvSubmit = this.findViewById(R.id.tv_subimt);
        tvSubmit.setText(confirm);
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickSubmitListener != null) {
                    onClickSubmitListener.onSureClick();
                }
                dismiss();
            }
        });
    }

    public void setOnClickSubmitListener(OnClickSubmitListener onClickSubmitListener) {
        this.onClickSubmitListener = onClickSubmitListener;
    }

    public void setOnClickCancleListener(OnClickCancleListener onClickCancleListener) {
        this.onClickCancleListener = onClickCancleListener;
    }

    public interface OnClickSubmitListener {
        void onSureClick();
    }

    public interface OnClickCancleListener {
        void onCancleClick();
    }

}
