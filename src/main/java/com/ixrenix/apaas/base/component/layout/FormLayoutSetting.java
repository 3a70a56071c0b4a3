/*
 * Translates the string style attributes of a form layout into Yoga settings stored on one
 * YogaLayoutS.LayoutParams, with one setter per attribute. Keyword setters look the text up in the
 * FormLayout* enums and always write a value, using a fixed default when the text is null or
 * unknown. Numeric setters skip null or empty text. Size, margin and padding values are parsed as
 * float and passed through DisplayUtil.dp2px; flex values are parsed as int; aspect ratio and
 * position values go through SafeParser.safeToInt. Text that fails the local parsers is written as
 * 0 rather than skipped.
 */
package com.ixrenix.apaas.base.component.layout;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.facebook.yoga.YogaWrap;
import com.ixrenix.apaas.base.component.layout.YogaLayoutS.LayoutParams;
import com.ixrenix.apaas.base.component.layout.YogaLayoutS.LayoutParams.YogaNodeKey;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.utils.SafeParser;

public class FormLayoutSetting {


    /**
     * The params object every setter writes into; it must be non-null before any setter runs.
     */
    LayoutParams lp;
    Context context;
    public FormLayoutSetting(LayoutParams lp, Context context){
        this.lp = lp;
        this.context = context;
    }



    public void setAlignItems(String value) {

        // match(null) and unmatched text both return null. For example, "Center" differs in case
        // from "center", so it falls back to STRETCH and that value is still written.
        FormLayoutAlignItems item = FormLayoutAlignItems.match(value);
        YogaAlign _value =YogaAlign.STRETCH;
        if(item != null){
            _value =item.getYogaValue();
        }

        lp.setParam(YogaNodeKey.alignItems,_value.intValue());
    }

    public void setFlexDirection(String value) {
        // The default is COLUMN, so any text other than "vertical" or "horizontal" lays the
        // children out as a column.
        FormLayoutFlexDirection temp = FormLayoutFlexDirection.match(value);
        YogaFlexDirection _value =YogaFlexDirection.COLUMN;
        if(temp != null){
            _value =temp.getYogaValue();
        }
        lp.setParam(YogaNodeKey.flexDirection,_value.intValue());
    }



    public void setFlexWrap(String value) {
        FormLayoutFlexWrap temp = FormLayoutFlexWrap.match(value);
        // Unknown text gives NO_WRAP, so children stay on one line unless "wrap" or "wrapreverse"
        // is given.
        YogaWrap _value =YogaWrap.NO_WRAP;
        if(temp != null){
            _value =temp.getYogaValue();
        }
        lp.setParam(YogaNodeKey.wrap,_value.intValue());
    }

    public void setJustifyContent(String value) {
        FormLayoutJustifyContent temp = FormLayoutJustifyContent.match(value);
        // Unknown text gives FLEX_START, which packs the children at the start of the main axis.
        YogaJustify _value =YogaJustify.FLEX_START;
        if(temp != null){
            _value =temp.getYogaValue();
        }
        lp.setParam(YogaNodeKey.justifyContent,_value.intValue());

    }



    public void setFlex(String data) {
        // Only this setter trims before the emptiness check. setFlex("  ") writes nothing, while
        // setFlexGrow("  ") reaches intValue, fails to parse and writes 0.
        if(data != null && !TextUtils.isEmpty(data.trim())) {
            int value = intValue(data);
            lp.setParam(YogaNodeKey.flex, value);

        }
    }

    public void setFlexGrow(String data) {
        // Flex values are whole numbers: "2" writes 2, and text that Integer.valueOf rejects, such
        // as "abc", writes 0.
        if(!TextUtils.isEmpty(data)) {
            int value = intValue(data);
            lp.setParam(YogaNodeKey.flexGrow, value);

        }
    }

    public void setFlexShrink(String data) {
        if(!TextUtils.isEmpty(data )) {
            int value = intValue(data);
            lp.setParam(YogaNodeKey.flexShrink, value);

        }
    }


    public void setFlexBasis(String data) {
        if(!TextUtils.isEmpty(data )) {
            int value = intValue(data);
            lp.setParam(YogaNodeKey.flexBasis, value);

        }
    }

    public void setWidth(String data) {
        // The text is a dp amount. "12.5" parses to 12.5f before dp2px, while text such as "auto"
        // becomes 0f, and dp2px(0f) is still written.
        if(!TextUtils.isEmpty(data)){
            float value = floatValue(data);
            lp.setParam(YogaNodeKey.width,DisplayUtil.dp2px(value));
        }
    }

    public void setHeight(String data) {
        if(!TextUtils.isEmpty(data )) {
            float value = floatValue(data);
            lp.setParam(YogaNodeKey.height,DisplayUtil.dp2px(value));
        }
    }

    public void setMinWidth(String data) {
        if(!TextUtils.isEmpty(data )) {
            float value = floatValue(data);
            lp.setParam(YogaNodeKey.minWidth,DisplayUtil.dp2px(value));
        }
    }

    public void setMinHeight(String data) {
        if(!TextUtils.isEmpty(data )) {
            float value = floatValue(data);
            lp.setParam(YogaNodeKey.minHeight,DisplayUtil.dp2px(value));
        }
    }

    public void setMaxWidth(String data) {
        if(!TextUtils.isEmpty(data )) {
            float value = floatValue(data);
            lp.setParam(YogaNodeKey.maxWidth,DisplayUtil.dp2px(value));
        }
    }

    public void setMaxHeight(String data) {
        if(!TextUtils.isEmpty(data )) {
            float value = floatValue(data);
            lp.setParam(YogaNodeKey.maxHeight,DisplayUtil.dp2px(value));
        }
    }

    /**
     * The margin and padding setters share this shape: empty text is skipped, and otherwise the
     * float value goes through dp2px and is stored under its own key.
     */
    public void setMargin(String data) {
        if(!TextUtils.isEmpty(data ))  {
            float value = floatValue(data);
            lp.setParam(YogaNodeKey.marginAll,DisplayUtil.dp2px(value));
        }
    }

    public void setMarginLeft(String data) {
        if(!TextUtils.isEmpty(data )) {
            float value = floatValue(data);
            lp.setParam(YogaNodeKey.marginLeft,DisplayUtil.dp2px(value));
        }
    }

    public void setMarginRight(String data) {
        if(!TextUtils.isEmpty(data )) {
            float value = floatValue(data);
            lp.setParam(YogaNodeKey.marginRight,DisplayUtil.dp2px(value));
        }
    }

    public void setMarginTop(String data) {
        if(!TextUtils.isEmpty(data )) {
            float value = floatValue(data);
            lp.setParam(YogaNodeKey.marginTop,DisplayUtil.dp2px(value));
        }
    }

    public void setMarginBottom(String data) {
        if(!TextUtils.isEmpty(data )) {
            float value = floatValue(data);
            lp.setParam(YogaNodeKey.marginBottom,DisplayUtil.dp2px(value));
        }
    }

    public void setMarginVertical(String data) {
        if(!TextUtils.isEmpty(data )) {
            float value = floatValue(data);
            lp.setParam(YogaNodeKey.marginVertical,DisplayUtil.dp2px(value));
        }
    }

    public void setMarginHorizontal(String data) {
        if(!TextUtils.isEmpty(data )) {
            float value = floatValue(data);
            lp.setParam(YogaNodeKey.marginHorizontal,DisplayUtil.dp2px(value));
        }
    }

    public void setPadding(String data) {
        if(!TextUtils.isEmpty(data )) {
            float value = floatValue(data);
            lp.setParam(YogaNodeKey.paddingAll,DisplayUtil.dp2px(value));
        }
    }

    public void setPaddingLeft(String data) {
        if(!TextUtils.isEmpty(data )) {
            float value = floatValue(data);
            lp.setParam(YogaNodeKey.paddingLeft,DisplayUtil.dp2px(value));
        }
    }

    public void setPaddingRight(String data) {

        if(!TextUtils.isEmpty(data )) {
            float value = floatValue(data);
            lp.setParam(YogaNodeKey.paddingRight,DisplayUtil.dp2px(value));
        }
    }

    public void setPaddingTop(String data) {
        if(!TextUtils.isEmpty(data )) {
            float value = floatValue(data);
            lp.setParam(YogaNodeKey.paddingTop,DisplayUtil.dp2px(value));
        }
    }

    public void setPaddingBottom(String data) {
        if(!TextUtils.isEmpty(data )) {
            float value = floatValue(data);
            lp.setParam(YogaNodeKey.paddingBottom,DisplayUtil.dp2px(value));
        }
    }

    public void setPaddingVertical(String data) {
        if(!TextUtils.isEmpty(data )) {
            float value = floatValue(data);
            lp.setParam(YogaNodeKey.paddingVertical,DisplayUtil.dp2px(value));
        }
    }

    public void setPaddingHorizontal(String data) {
        if(!TextUtils.isEmpty(data )) {
            float value = floatValue(data);
            lp.setParam(YogaNodeKey.paddingHorizontal,DisplayUtil.dp2px(value));
        }
    }
    public void setAlignself(String data) {
        // Unlike setAlignItems, empty text writes nothing here. Non-empty text that is not found
        // in FormLayoutAlignItems still writes STRETCH.
        if(!TextUtils.isEmpty(data)) {
            FormLayoutAlignItems item = FormLayoutAlignItems.match(data);
            YogaAlign _value =YogaAlign.STRETCH;
            if(item != null){
                _value =item.getYogaValue();
            }
            lp.setParam(YogaNodeKey.alignSelf,_value.intValue());
        }
    }

    public void setAspectRatio(String data) {
        if(!TextUtils.isEmpty(data)) {
            // Parsed with SafeParser instead of intValue, so non-numeric text follows SafeParser's
            // handling, and the result is not passed through dp2px.
            int value = SafeParser.safeToInt(data);

            lp.setParam(YogaNodeKey.aspectRatio,value);
        }

    }

    public void setYogaPositionType(String data) {
        if(!TextUtils.isEmpty(data)) {
            // The int from SafeParser is stored as the position type directly, with no keyword
            // lookup.
            int value = SafeParser.safeToInt(data);
            lp.setParam(YogaNodeKey.positionType,value);
        }
    }

    public void setYogaPositionBottom(String data) {
        if(!TextUtils.isEmpty(data)) {
            // Offsets are written as parsed, without dp2px, unlike widths and margins.
            int value = SafeParser.safeToInt(data);
            lp.setParam(YogaNodeKey.positionBottom,value);
        }
    }

    public void setYogaPositionRight(String data) {
        if(!TextUtils.isEmpty(data)) {
            int value = SafeParser.safeToInt(data);
            lp.setParam(YogaNodeKey.positionRight,value);
        }
    }


    private Float floatValue(String value){

        // Parse failures and null input print a stack trace and leave the 0f default, so callers
        // always get a number. Float.valueOf ignores surrounding whitespace, so " 8 " parses as 8.
        Float data =0f;
        try {
            data =Float.valueOf(value);

        }
        catch (Exception e){
            e.printStackTrace();
        }
        return data;
    }

    private int intValue(String value){
        // Uses the same fallback as floatValue, but Integer.valueOf accepts only whole numbers
        // with no surrounding spaces: "3" gives 3 and " 3" gives 0.
        int data =0;
        try {
            data =Integer.valueOf(value);

        }
        catch (Exception e){
            e.printStackTrace();
        }
        return data;
    }





}
