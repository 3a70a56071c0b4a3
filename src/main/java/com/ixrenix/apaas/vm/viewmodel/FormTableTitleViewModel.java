/*
 * Shows a table header cell: a text view inside a container, plus a required marker, all
 * configured from a FormTextBean. viewDidLoad evaluates the bean value once into textValue, then
 * sets max length, alignment rules, margins, font, background, color and visibility before
 * refreshing the text. Later writes through updateValue or the "title" property replace textValue,
 * update the bean title and refresh the view if one exists; fetchValue returns that same
 * textValue. setRequireContentInVisible must be called before initView, because its flag is passed
 * to the view constructor and read again in viewDidLoad.
 */
package com.ixrenix.apaas.vm.viewmodel;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.layout.YogaLayoutS;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.utils.SafeParser;
import com.ixrenix.apaas.vm.R;
import com.ixrenix.apaas.vm.model.widget.FormTextBean;
import com.ixrenix.apaas.widget.view.FormTableTitleView;
import com.ixrenix.apaas.widget.view.FormTextView;

public class FormTableTitleViewModel extends FormControlViewModel implements SimpleValueProtocol {
    /**
     * Read by both initView and viewDidLoad; when true, the required marker is hidden.
     */
    private boolean requireContentInVisible;
    /**
     * Stays null until the first load or update. viewDidLoad only evaluates the bean value while
     * it is still null, so a value set before the load survives it.
     */
    private String textValue;

    private FormTextBean getModel() {
        return (FormTextBean) this.model;
    }

    @Override
    public FormViewBehavior initView(Context context) {
        FormTableTitleView formTextView = new FormTableTitleView(context, requireContentInVisible);
        return formTextView;
    }

    @Override
    public void viewDidLoad(FormViewBehavior formViewBehavior) {
        FormTextView textView = ((FormTableTitleView) formViewBehavior).getTextView();
        TextView tvRequireContent = ((FormTableTitleView) formViewBehavior).getTvRequireContent();
        LinearLayout textContainer = ((FormTableTitleView) formViewBehavior).getTextContainer();
        String fontColor = getModel().getColor();

        if (textValue == null) {
            textValue = parseLogicExpressionNoException(getModel().getValue());
        }

        // The length limit is applied only when the parsed maxLength is positive.
        int maxLength = SafeParser.safeToInt(getModel().maxLength);
        if (maxLength > 0) {
            textView.setTextMaxLength(maxLength);
        }

        // These rules go on the text container, not on the text view itself.
        RelativeLayout.LayoutParams textMP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (!TextUtils.isEmpty(getModel().textAlign)) {
            // Left and right are centered vertically and pinned to that parent edge, while center
            // uses CENTER_IN_PARENT alone. Example: "right" adds CENTER_VERTICAL and
            // ALIGN_PARENT_RIGHT and aligns the text to its end.
            TextAlign textAlign = TextAlign.match(getModel().textAlign);
            if (textAlign != TextAlign.center) {
                textMP.addRule(RelativeLayout.CENTER_VERTICAL);
                if (textAlign == TextAlign.left) {
                    ((FormTableTitleView) formViewBehavior).getTextView().setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                } else if (textAlign == TextAlign.right) {
                    ((FormTableTitleView) formViewBehavior).getTextView().setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                }
            } else {
                ((FormTableTitleView) formViewBehavior).getTextView().setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
            textMP.addRule(textAlign.value);
        } else {
            // With no textAlign, the container is centered in its parent.
            textMP.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        ((FormTableTitleView) formViewBehavior).getTextView().setGravity(Gravity.CENTER);
        //没有flex属性时设置默认边距
        float flex = TextUtils.isEmpty(getModel().getFlex()) ? 0 : parseFlex(getModel().getFlex());
        // An empty flex counts as 0 and gets 7dp horizontal and 3dp vertical margins. A
        // non-numeric flex also counts as 0.
        if (flex == 0) {
            textMP.setMargins(DisplayUtil.dp2px(7), DisplayUtil.dp2px(3), DisplayUtil.dp2px(7), DisplayUtil.dp2px(3));
        }
        textContainer.setLayoutParams(textMP);

        //设置字体大小
        if (!TextUtils.isEmpty(getModel().getFontSize()))
            textView.setTextSize(SafeParser.safeToInt(getModel().getFontSize()));

        //设置背景
        if (!TextUtils.isEmpty(getBackGroundColor())) {
            // Both branches set the same gradient from the background and font colors. Only the
            // stroke differs: 1 when borderVisible is "1", 0 otherwise.
            if ("1".equals(getModel().borderVisible)) {
                textView.setStrokeWidth(1);
                textView.setBackgroundGradientDrawable(ColorUtil.parseColor(getBackGroundColor()), ColorUtil.parseColor(fontColor));
            } else {
                textView.setStrokeWidth(0);
                textView.setBackgroundGradientDrawable(ColorUtil.parseColor(getBackGroundColor()), ColorUtil.parseColor(fontColor));
            }

        }

        //设置字体
        if (!TextUtils.isEmpty(getModel().getFontWeight()) && getModel().getFontWeight().equals("bold"))
            textView.getPaint().setFakeBoldText(true);

        //lineNumber 未使用，最大行数固定为2
        SafeParser.safeToInt(getModel().lineNumber, Integer.MAX_VALUE);
        // An empty font color falls back to the text1 color resource.
        textView.setTextColor(TextUtils.isEmpty(fontColor) ? getContext().getResources().getColor(R.color.text1) : ColorUtil.parseColor(fontColor));
        textView.setMaxLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setVisibility(isHidden() ? View.GONE : View.VISIBLE);

        // A null textValue is shown as an empty string.
        textView.refresh(new FormViewData<>(textValue == null ? "" : textValue));

        //requireContentInVisible 时不显示必填提示
        if (requireContentInVisible) {
            tvRequireContent.setVisibility(View.GONE);
        } else {
            // The marker shows only when required is exactly "1".
            tvRequireContent.setVisibility("1".equals(this.required) ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Maps textAlign strings to the RelativeLayout rule added to the text container.
     */
    enum TextAlign {
        //水平停靠
        left(RelativeLayout.ALIGN_PARENT_LEFT),

        center(RelativeLayout.CENTER_IN_PARENT),

        right(RelativeLayout.ALIGN_PARENT_RIGHT);
        public int value;

        TextAlign(int value) {
            this.value = value;
        }

        /**
         * Matches by exact constant name, so unknown, null or differently cased text yields left.
         */
        public static TextAlign match(String s) {
            TextAlign textAlign = TextAlign.left;
            for (TextAlign ta : TextAlign.values()) {
                if (ta.toString().equals(s)) {
                    textAlign = ta;
                }
            }
            return textAlign;
        }
    }


    /**
     * Catches only NumberFormatException; the caller checks for empty text before calling.
     */
    private static float parseFlex(String flex) {
        try {
            return Float.parseFloat(flex);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public YogaLayoutS.LayoutParams createLayoutParam() {
        // The title cell wraps its content in both directions.
        return new YogaLayoutS.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public String getTextalign() {
        return getModel().textAlign;
    }

    @Override
    public void updateValue(Object value, SetterPropertyMixture mixture) {
        // A null value becomes an empty string, so textValue is not null after this call.
        updateView(null != value ? value.toString() : "");
    }

    @Override
    public String fetchValue(GetterPropertyMixture mixture) {
        return textValue;
    }

    @Override
    public void setProperty(String key, String value) {
        // The superclass handles the key first, and the title case then also updates the text.
        super.setProperty(key, value);
        switch (key) {
            case "title": {
                updateView(value);
                break;
            }
        }
    }

    private void updateView(String value) {
        // The new text goes to the bean title, the origin title and textValue, and then to the
        // view if one is bound.
        getModel().setViewBeanTitle(value);
        setOriginTitle(value);
        textValue = value;
        if (behavior != null)
            ((FormTableTitleView) behavior).getTextView().refresh(new FormViewData<>(textValue));
        // The view is passed to the root layout's invalidate only when the layout, the behavior
        // and its view all exist.
        if (rootLayout != null && behavior != null && behavior.getView() != null) {
            rootLayout.invalidate(behavior.getView());
        }
    }

    public void setRequireContentInVisible(boolean requireContentInVisible) {
        this.requireContentInVisible = requireContentInVisible;
    }

}
