/*
 * Picks and configures the container view for a layout control: a plain FormLayout, a vertical
 * FormScrollView or a horizontal FormHScrollView. layoutParamConfig passes the model's alignment,
 * wrap, direction and justify settings to the layout parameters, and adds side margins in card
 * mode. initView chooses the view class from overflow, flex direction, flex and, for a root
 * layout, its children. viewDidLoad then applies background, shape, mode, direction, border and
 * the onclicked handler to whichever of the three classes was created.
 */
package com.ixrenix.apaas.vm.viewmodel;

import android.content.Context;
import android.text.TextUtils;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.EventTriggerBean;
import com.ixrenix.apaas.base.component.layout.FormLayoutSetting;
import com.ixrenix.apaas.base.component.layout.YogaLayoutS;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.utils.SafeParser;
import com.ixrenix.apaas.vm.model.widget.FormLayoutBean;
import com.ixrenix.apaas.widget.view.layout.FormHScrollView;
import com.ixrenix.apaas.widget.view.layout.FormLayout;
import com.ixrenix.apaas.widget.view.layout.FormScrollView;
import com.ixrenix.apaas.widget.view.layout.OnLayoutClickListener;

public class FormLayoutModel extends FormControlViewModel {

    private FormLayoutBean getModel(){
        return (FormLayoutBean)model;
    }

    @Override
    public YogaLayoutS.LayoutParams layoutParamConfig(Context context) {
        YogaLayoutS.LayoutParams layoutParams = super.layoutParamConfig(context);
        FormLayoutSetting layoutSetting = new FormLayoutSetting(layoutParams, context);
        // Card mode adds 12dp left and right margins; the flex settings below still go through
        // layoutSetting even when layoutParams is null.
        if ("card".equals(getMode()) && layoutParams != null){
            layoutParams.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginLeft, DisplayUtil.dp2px(12));
            layoutParams.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginRight, DisplayUtil.dp2px(12));
        }
        layoutSetting.setAlignItems(getModel().alignItems);
        layoutSetting.setFlexWrap( getModel().flexWrap );
        layoutSetting.setFlexDirection( getModel().flexDirection);
        layoutSetting.setJustifyContent(getModel().justifyContent);
        return layoutParams;
    }

    @Override
    public FormViewBehavior initView(Context context) {
        ViewType viewType = ViewType.auto;
        // An empty overFlow means automatic choice; a null overFlow matches none of the branches
        // and ends as a plain FormLayout.
        if (getModel().overFlow != null && getModel().overFlow.isEmpty()) {
            // Only a root layout with flex "1" checks its children: a list-type child with flex
            // above 0, e.g. type "list" with flex "1", gives noScroll and so a plain FormLayout.
            if (canHiddenWhenOverFlow()){
                for (FormViewModel item : getChildNodes()){
                    if (isRecycleView( item.getType() ) && SafeParser.safeToInt( item.getFlex()) > 0){
                        viewType = ViewType.noScroll;
                        break;
                    }
                }
            }
            if (viewType == ViewType.auto){
                // In auto mode flex "0" gives a plain FormLayout and any other flex, e.g. "2",
                // gives a vertical scroll view.
                return "0".equals(getFlex()) ? new FormLayout(context) : new FormScrollView(context);
            }
        } else if ("scroll".equals(getModel().overFlow) && !"0".equals(getFlex()) && ("vertical".equals(getModel().flexDirection) || "".equals(getModel().flexDirection))){
            return new FormScrollView(context);
        } else if ("scroll".equals(getModel().overFlow) && "horizontal".equals(getModel().flexDirection)) {
            return new FormHScrollView(context);
        }
        return new FormLayout(context);
    }

    enum ViewType{
        auto,
        noScroll;
    }

    /**
     * Child types counted as list-like for the overflow check in initView.
     */
    protected boolean isRecycleView(String type){
        return "list".equals( type ) || "sectionlist".equals( type ) || "accordion".equals( type ) ||
                "fragmenteditor".equals( type ) || "reorderlist".equals( type ) || "affairlistnav".equals( type );
    }

    /**
     * True only for a layout with no parent model whose flex is exactly "1".
     */
    protected boolean canHiddenWhenOverFlow(){
        return getParentModel() == null && "1".equals(getFlex());
    }


    @Override
    public void viewDidLoad(FormViewBehavior behavior) {
        super.viewDidLoad(behavior);
        setBgColor();
        // In list view style the background is still applied, but no click handler is attached.
        if (getViewStyle() == ViewStyle.List){
            return;
        }
        final EventTriggerBean eventBean = getEvent("onclicked");
        OnLayoutClickListener listener = v -> execEvent2( eventBean );
        // The listener is attached only when the event has a non-empty handler and the view is one
        // of the three layout classes.
        if(eventBean != null && !TextUtils.isEmpty(eventBean.getHandler())) {
            if(behavior instanceof FormLayout) {
                ((FormLayout) behavior).setClickListener(listener);
            }else if(behavior instanceof FormScrollView) {
                ((FormScrollView) behavior).setClickListener(listener);
            }else if(behavior instanceof FormHScrollView) {
                ((FormHScrollView) behavior).setClickListener(listener);
            }
        }
    }

    /**
     * Each of the three view classes gets the same shape, colour, mode and direction. A border is
     * drawn only when borderSides is non-empty and the border width is above 0; otherwise the
     * plain background colour is set.
     */
    private void setBgColor() {
        int bgColor = ColorUtil.parseColor(getBackGroundColor());
        if (behavior instanceof FormLayout){
            ((FormLayout) behavior).setShape(getModel().getShape());
            ((FormLayout) behavior).setBgColor(bgColor);
            ((FormLayout) behavior).setMode(getMode());
            ((FormLayout) behavior).setDirection(getModel().flexDirection);
            if(!TextUtils.isEmpty(getModel().getBorderSides()) && getModel().getBorderWidth() > 0) {
                ((FormLayout) behavior).setbordersides(getModel().getBorderWidth(), getModel().getBorderColor(), bgColor, getModel().getShape(), getModel().getBorderSides());
            }else {
                ((FormLayout) behavior).setBackgroundColor(bgColor);
            }
        } else if ( behavior instanceof FormScrollView){
            ((FormScrollView) behavior).setShape(getModel().getShape());
            ((FormScrollView) behavior).setBgColor(bgColor);
            ((FormScrollView) behavior).setMode(getMode());
            ((FormScrollView) behavior).setDirection(getModel().flexDirection);
            if(!TextUtils.isEmpty(getModel().getBorderSides()) && getModel().getBorderWidth() > 0) {
                ((FormScrollView) behavior).setbordersides(getModel().getBorderWidth(), getModel().getBorderColor(), bgColor, getModel().getShape(), getModel().getBorderSides());
            }else {
                ((FormScrollView) behavior).setBackgroundColor(bgColor);
            }
        } else if (behavior instanceof FormHScrollView){
            ((FormHScrollView) behavior).setShape(getModel().getShape());
            ((FormHScrollView) behavior).setBgColor(bgColor);
            ((FormHScrollView) behavior).setMode(getMode());
            ((FormHScrollView) behavior).setDirection(getModel().flexDirection);
            ((FormHScrollView) behavior).setBackgroundColor(bgColor);
            if(!TextUtils.isEmpty(getModel().getBorderSides()) && getModel().getBorderWidth() > 0) {
                ((FormHScrollView) behavior).setbordersides(getModel().getBorderWidth(), getModel().getBorderColor(), bgColor, getModel().getShape(), getModel().getBorderSides());
            }else {
                ((FormHScrollView) behavior).setBackgroundColor(bgColor);
            }
        }
    }

}
