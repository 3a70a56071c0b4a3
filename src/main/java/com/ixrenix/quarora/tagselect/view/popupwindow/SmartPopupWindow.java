package com.ixrenix.quarora.tagselect.view.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 依附锚点显示的弹窗，由 Builder 创建
 */
public class SmartPopupWindow extends PopupWindow {

    private SmartPopupWindow(View contentView) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * @param vertPos 0 锚点下方，1 锚点上方
     * @param horizPos 0 左对齐，1 居中
     */
    public void showAtAnchorView(View anchor, int vertPos, int horizPos) {
        View content = getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = horizPos == 1 ? (anchor.getWidth() - content.getMeasuredWidth()) / 2 : 0;
        int y = vertPos == 1 ? -(anchor.getHeight() + content.getMeasuredHeight()) : 0;
        showAsDropDown(anchor, x, y);
    }

    public static class Builder {
        private final SmartPopupWindow window;

        private Builder(View contentView) {
            window = new SmartPopupWindow(contentView);
        }

        public static Builder build(Context context, View contentView) {
            return new Builder(contentView);
        }

        public Builder setOutsideTouchDismiss(boolean dismiss) {
            window.setOutsideTouchable(dismiss);
            window.setFocusable(dismiss);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            return this;
        }

        public SmartPopupWindow createPopupWindow() {
            return window;
        }
    }
}
