/*
 * Shows a text control whose text, colours and optional icon glyph are chosen from the model's
 * options list by matching a stored key. setModel seeds the key from the model's value,
 * updateValue replaces it with the incoming value's string form, and fetchValue hands it back
 * unchanged. refreshView does nothing while no view behaviour exists, so viewDidLoad runs it once
 * the view is attached. On its first real run it records the view's original typeface and gravity,
 * so an option that shows an icon can be undone by a later option that shows plain text.
 */
package com.ixrenix.apaas.vm.viewmodel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.vm.model.widget.FormDynamicTextBean;
import com.ixrenix.apaas.widget.manager.IconDataManager;
import com.ixrenix.apaas.widget.view.FormTextView;

public class FormDynamicTextViewModel extends FormTextViewModel implements SimpleValueProtocol {
    private String valueKey;
    private Typeface defaultTypeface;
    /**
     * Null until refreshView first sees a view, so it also acts as the flag that defaultTypeface
     * and defaultGravity have been captured.
     */
    private Integer defaultGravity;
    private FormDynamicTextBean getModel(){
        return (FormDynamicTextBean) model;
    }

    @Override
    public void setModel(ControlBean bean) {
        super.setModel(bean);
        // The key starts as the model's configured value; it may be null, which refreshView treats
        // like having no options.
        valueKey = getModel().getValue();
    }

    @Override
    public FormViewBehavior initView(Context context) {
        return super.initView(context);
    }

    @Override
    public void viewDidLoad(FormViewBehavior behavior) {
        super.viewDidLoad(behavior);
        // setModel or updateValue may have run before the view existed, and their refresh was
        // skipped then, so the current key is applied here.
        refreshView();
    }

    @Override
    public void updateValue(Object value, SetterPropertyMixture fromMixture) {
        // A null value becomes the empty string, so it only matches an option whose key is exactly
        // "".
        String t = "";
        if (value != null){
            t = value.toString();
        }
        updateView(t);
    }

    @Override
    public String fetchValue(GetterPropertyMixture fromMixture) {
        // Returns the key, not the text that is displayed.
        return valueKey;
    }

    private void updateView(String value){
        valueKey = value;
        refreshView();
    }

    private void refreshView(){

        if (behavior == null){
            return;
        }
        FormTextView textView = (FormTextView) behavior;
        if (defaultGravity == null){
            defaultTypeface = textView.getTextView().getTypeface();
            defaultGravity = textView.getGravity();
        }

        // With no options or no key the text is cleared and only the model's default colours reach
        // the stroke; Color.GRAY is the stroke fallback when the colour does not parse.
        if (getModel().options.size() == 0 || valueKey == null){
            resetStrokeWidth(textView, ColorUtil.parseColor(getModel().getBgColor()),ColorUtil.parseColor(getModel().getColor(), Color.GRAY));
            textView.refresh(new FormViewData<>(""));
        } else {
            boolean matched = false;
            // The loop does not stop at the first match, so if several options share the key, the
            // settings of the last one are what remain on the view.
            for (FormDynamicTextBean.DynamicTextValue t : getModel().options){
                if (t.key.equals(valueKey)){
                    matched = true;
                    // An option's empty colour falls back to the model-wide colour, which is then
                    // parsed with black as the text fallback and gray as the stroke fallback.
                    String bgColor = TextUtils.isEmpty(t.bgcolor) ? getModel().getBgColor() : t.bgcolor;
                    String color = TextUtils.isEmpty(t.color) ? getModel().getColor() : t.color;
                    textView.setTextColor(ColorUtil.parseColor(color, Color.BLACK));
                    textView.setBackgroundColor(ColorUtil.parseColor(bgColor));
                    resetStrokeWidth(textView, ColorUtil.parseColor(bgColor), ColorUtil.parseColor(color, Color.GRAY));
                    textView.refresh(new FormViewData<>(t.text));
                    // The captured defaults are restored on every match, so a typeface or left
                    // gravity left by an earlier icon match does not carry over.
                    textView.getTextView().setTypeface(defaultTypeface);
                    textView.setGravity(defaultGravity);
                    if (!TextUtils.isEmpty(t.icon) && getActivity() != null){
                        Typeface typeface = IconDataManager.INSTANCE.getIconTypeFace(t.icon, getActivity());
                        String code = IconDataManager.INSTANCE.getIconUnicode(t.icon);
                        // The icon replaces the option's text with the glyph code in the icon
                        // typeface, aligned left; if either lookup returns null, the option's
                        // plain text stays.
                        if (typeface != null && code != null){
                            textView.setText(code);
                            textView.setTypeface(typeface);
                            textView.setGravity(Gravity.LEFT);
                        }
                    }
                }
            }
            // A key that matches no option gives the same blank result as the empty case above.
            if (!matched){
                resetStrokeWidth(textView, ColorUtil.parseColor(getModel().getBgColor()),ColorUtil.parseColor(getModel().getColor(), Color.GRAY));
                textView.refresh(new FormViewData<>(""));
            }
        }

    }

    /**
     * The stroke and gradient are applied only when borderVisible is exactly "1"; otherwise the
     * view's border and background are left as they were.
     */
    private void resetStrokeWidth(FormTextView textView, int bgColor, int strokeColor){
        if ("1".equals(getModel().borderVisible)) {
            textView.setStrokeWidth(1);
            textView.setBackgroundGradientDrawable(bgColor, strokeColor);
        }
    }



}
