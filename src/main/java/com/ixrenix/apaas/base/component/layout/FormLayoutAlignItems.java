/*
 * Maps the lowercase align keywords of a form layout to Yoga's YogaAlign values. match does a
 * case-sensitive linear search, so "flexStart", null or any other text returns null, which
 * FormLayoutSetting replaces with STRETCH.
 */
package com.ixrenix.apaas.base.component.layout;

import com.facebook.yoga.YogaAlign;

public enum FormLayoutAlignItems {
    flexStart("flexstart",YogaAlign.FLEX_START),
    flexEnd("flexend",YogaAlign.FLEX_END),
    center("center",YogaAlign.CENTER),
    stretch("stretch",YogaAlign.STRETCH);
    private YogaAlign yogaValue;
    private String value;
    public YogaAlign getYogaValue(){
        return this.yogaValue;
    }

    FormLayoutAlignItems(String _value,YogaAlign _yogaValue){
        value = _value;
        yogaValue = _yogaValue;
    }
    public static FormLayoutAlignItems match(String name){
        for(FormLayoutAlignItems v :FormLayoutAlignItems.values()){
            if(v.value.equals(name)){
                return v;
            }
        }
        return null;
    }
}
