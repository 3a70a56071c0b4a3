/*
 * Displays an icon control whose value is an icon name or a "custom:" name that is resolved to an
 * image URL from the offline pl_image table. viewDidLoad styles the view from the model and wires
 * the onclicked event. If no name has been set yet, it evaluates the model's value expression,
 * then pushes the resolved value to the view. updateValue stores the raw name and refreshes, and
 * fetchValue returns that raw name rather than the URL. setProperty keeps the colour and icon size
 * of an existing view in step with property changes.
 */
package com.ixrenix.apaas.vm.viewmodel;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.android.flexbox.FlexboxLayout;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.bean.EventTriggerBean;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.engine.persistence.OfflineData;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.vm.model.widget.FormIconBean;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.view.FormIconView;

import java.util.List;
import java.util.Map;

public class FormIconViewModel extends FormControlViewModel implements SimpleValueProtocol {
    /**
     * Raw value before custom: resolution; stays null until updateValue or viewDidLoad fills it.
     */
    private String iconName;
    /**
     * Kept apart from the model so a "color" property change overrides the model's colour for
     * later calls.
     */
    private String color;

    @Override
    public void setModel(ControlBean bean) {
        super.setModel(bean);
        color = getModel().getColor();
    }

    @Override
    protected FormViewBehavior initView(Context context) {
        return new FormIconView(context);
    }

    /**
     * Null or empty input gives null, and a name without the custom: prefix is returned unchanged.
     */
    private String buildImageUrl(String code) {
        String result = code;
        if (result != null && !result.isEmpty()) {
            if (result.startsWith("custom:")) {
                try {
                    // Single quotes are doubled to stay inside the SQL string literal, e.g.
                    // "custom:a'b" queries displayname 'a''b'.
                    String displayName = result.substring("custom:".length()).replace("'", "''");
                    String imageSql = "SELECT imageurl FROM pl_image WHERE displayname = '" + displayName + "' LIMIT 1";
                    List<Map<String, String>> imageRows = OfflineData.INSTANCE.execSelectSQL(imageSql);
                    // With no row or an empty imageurl, the original "custom:..." string is
                    // returned as is.
                    if (imageRows != null && !imageRows.isEmpty()) {
                        String imageUrl = imageRows.get(0).get("imageurl");
                        if (imageUrl != null && !imageUrl.isEmpty()) {
                            result = imageUrl;
                        }
                    }
                } catch (Exception e) {
                    // A failed query yields the empty string, not the original name.
                    result = "";
                }
            }
            return result;
        }
        return null;
    }

    @Override
    public void viewDidLoad(FormViewBehavior behavior) {
        super.viewDidLoad(behavior);
        // A name already set by updateValue takes precedence over the model's value expression.
        if (iconName == null){
            iconName = parseLogicExpressionNoException(getModel().getValue());
        }
        final FormIconView iconView = (FormIconView) behavior;
        iconView.setCornerradius(getModel().getCornerradius());
        iconView.setTextColor(color);
        iconView.setBgstyle(getModel().getBgstyle());
        iconView.setBGColor(getBackGroundColor());
        iconView.setFontSize(getModel().getFontsize());
        iconView.setViewObservable(this);
        iconView.setIconSize(getModel().getIconwidth(), getModel().getIconheight());
        final EventTriggerBean eventBean = getEvent("onclicked");
        // The click listener is attached only when an onclicked event with a non-empty handler
        // exists.
        if (eventBean != null && !TextUtils.isEmpty(eventBean.getHandler())) {
            iconView.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    execEvent2(eventBean, null);
                }
            });
        }
        updateView(buildImageUrl(iconName));
    }

    @Override
    public FlexboxLayout.LayoutParams getFlexParams() {
        FlexboxLayout.LayoutParams flexParams = super.getFlexParams();
        // Adds a 5dp margin on every side on top of whatever the parent's flex parameters hold.
        int margin = DisplayUtil.dp2px(5);
        flexParams.setMargins(margin,margin,margin,margin);
        return flexParams;
    }

    private FormIconBean getModel(){
        return (FormIconBean)model;
    }

    @Override
    public void updateValue(Object value, SetterPropertyMixture fromMixture) {
        // A null value becomes "", which buildImageUrl turns into null and updateView shows as an
        // empty string.
        String t = "";
        if (value != null){
            t = value.toString();
        }
        iconName = t;
        updateView(buildImageUrl(t));
    }

    @Override
    public String fetchValue(GetterPropertyMixture fromMixture) {
        // For a custom icon this is the "custom:..." name, not the looked-up URL.
        return iconName;
    }

    @Override
    public void setProperty(String propertyName, String value) {
        // The size branch runs after super.setProperty and reads both sizes back from the model,
        // so width and height are always passed together.
        super.setProperty(propertyName, value);
        if ("color".equals(propertyName)) {
            color = value;
            if (behavior != null){
                ((FormIconView)behavior).setTextColor(color);
            }
        } else if ("iconwidth".equals(propertyName) || "iconheight".equals(propertyName)) {
            if (behavior != null){
                ((FormIconView)behavior).setIconSize(getModel().getIconwidth(), getModel().getIconheight());
            }
        }
    }

    /**
     * Before the view exists this does nothing. viewDidLoad pushes the stored iconName to the view later.
     */
    private void updateView(String value){
        if (behavior != null) {
            behavior.refresh(new FormViewData<>(value != null ? value : ""));
        }
    }

}
