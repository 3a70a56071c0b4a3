/*
 * Maps the lowercase wrap keywords to Yoga's YogaWrap values. match returns null for unmatched
 * text, so "noWrap" in camel case finds nothing and FormLayoutSetting falls back to NO_WRAP.
 */
package com.ixrenix.apaas.base.component.layout;

import com.facebook.yoga.YogaWrap;

public enum FormLayoutFlexWrap {
    wrap("wrap",YogaWrap.WRAP),
    noWrap("nowrap",YogaWrap.NO_WRAP),
    wrapReverse("wrapreverse",YogaWrap.WRAP_REVERSE);
    private YogaWrap yogaValue;
    private String value;
    public YogaWrap getYogaValue(){
        return this.yogaValue;
    }
    FormLayoutFlexWrap(String _value,YogaWrap _yogaValue){
        value = _value;
        yogaValue = _yogaValue;
    }
    public static FormLayoutFlexWrap match(String name){
        for(FormLayoutFlexWrap v :FormLayoutFlexWrap.values()){
            if(v.value.equals(name)){
                return v;
            }
        }
        return null;
    }
}
