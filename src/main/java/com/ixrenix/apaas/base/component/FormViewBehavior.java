/*
 * Sets the contract for form field views. Implementers must supply getView and refresh. The other
 * hooks have defaults: required, readonly, color, validation feedback and handleNestedScroll do
 * nothing, and needHandleNestedScroll returns false. setHidden acts through getView, getData
 * returns a new FormViewData wrapping null on every call, and onViewModeChanged restyles a view
 * only in card mode.
 */
package com.ixrenix.apaas.base.component;

import android.view.View;
import android.view.ViewGroup;

import com.ixrenix.apaas.base.component.view.FormViewData;

/**
 * @Description:每个formview都会有的行为，required,hidden,readonly等
 */
public interface FormViewBehavior<T> {


    default void setRequired(boolean required) {

    }

    default void setReadonly(boolean readonly) {

    }

    default void setHidden(boolean hidden) {
        // GONE rather than INVISIBLE, so a hidden field gives up its layout space; nothing happens
        // if getView returns null.
        View view = getView();
        if (view != null) {
            view.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * @Deprecated 频繁创建对象，改用FormViewData
     */
    @Deprecated
    default FormViewData<T> getData(){
        return new FormViewData<>(null);
    }

    /**
     * 显示模式变化时调整view样式，card模式下显示为卡片
     */
    @Deprecated
    default void onViewModeChanged(String mode, View view) {
        // mode must not be null because equals is called on it. Other modes, and views that are
        // not ViewGroups, are left unchanged.
        if (mode.equals("card") && view instanceof ViewGroup) {
            // 12dp 转换为像素
            int margin = (int) (view.getResources().getDisplayMetrics().density * 12.0F + 0.5F);
            view.setBackground(view.getContext().getDrawable(R.color.gray));
            // Only the first child is restyled, and its margins are set only when its layout
            // params support margins.
            View child = ((ViewGroup) view).getChildAt(0);
            if (child != null) {
                child.setBackground(view.getContext().getDrawable(R.drawable.uimode_bg));
                if (child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                    layoutParams.setMarginStart(margin);
                    layoutParams.setMarginEnd(margin);
                }
            }
        }
    }

    void refresh(FormViewData<T> formViewData);

    /**
     * 获取每个formview的view，主要用来处理formview绘制在屏幕中的逻辑
     */
    View getView();

    /**
     * 设置view的前景显示，eg:输入框未填写，可以显示一个虚框
     */
    default void setColor(int color) {

    }

    /**
     * 验证后刷新view
     *
     * @param isSuccess 是否验证成功
     * @param hintTxt   提示文字，null为默认
     */
    default void refreshViewAfterValidate(boolean isSuccess, String hintTxt){

    }

    /**
     * 判断是否需要处理nested scroll问题
     * 默认false
     */
    default boolean needHandleNestedScroll(){
        return false;
    }

    /**
     * 处理nested问题
     */
    default void handleNestedScroll(){

    }

}
