/*
 * Maps the lowercase justify keywords to Yoga's YogaJustify values by case-sensitive linear search
 * in match. Any text not among the five keywords, for example "spaceEvenly" or null, returns null,
 * and FormLayoutSetting.setJustifyContent then writes FLEX_START.
 */
package com.ixrenix.apaas.base.component.layout;

import com.facebook.yoga.YogaJustify;

public enum FormLayoutJustifyContent {
    flexStart("flexstart",YogaJustify.FLEX_START),
    flexEnd("flexend",YogaJustify.FLEX_END),
    center("center",YogaJustify.CENTER),
    spaceBetween("spacebetween",YogaJustify.SPACE_BETWEEN),
    spaceAround("spacearound",YogaJustify.SPACE_AROUND);
    private YogaJustify yogaValue;
    private String value;
    public YogaJustify getYogaValue(){
        return this.yogaValue;
    }

    FormLayoutJustifyContent(String _value,YogaJustify _yogaValue){
        value = _value;
        yogaValue = _yogaValue;
    }
    public static FormLayoutJustifyContent match(String name){
        for(FormLayoutJustifyContent v :FormLayoutJustifyContent.values()){
            if(v.value.equals(name)){
                return v;
            }
        }
        return null;
    }
}
