/*
 * Maps the keywords "vertical" and "horizontal" to Yoga's COLUMN and ROW directions. match
 * compares case-sensitively and returns null for anything else, including null, after which
 * FormLayoutSetting.setFlexDirection falls back to COLUMN.
 */
package com.ixrenix.apaas.base.component.layout;

import com.facebook.yoga.YogaFlexDirection;

public enum FormLayoutFlexDirection {
    vertical("vertical",YogaFlexDirection.COLUMN),
    horizontal("horizontal",YogaFlexDirection.ROW);
    private YogaFlexDirection yogaValue;
    private String value;
    public YogaFlexDirection getYogaValue(){
        return this.yogaValue;
    }
    FormLayoutFlexDirection(String _value,YogaFlexDirection _yogaValue){
        value = _value;
        yogaValue = _yogaValue;
    }
    public static FormLayoutFlexDirection match(String name){
        for(FormLayoutFlexDirection v :FormLayoutFlexDirection.values()){
            if(v.value.equals(name)){
                return v;
            }
        }
        return null;
    }
}
