/*
 * Watermark styles keyed by lowercase names. match compares case-sensitively against each value,
 * so "darken" gives darken, while "Darken", an unknown name or null fall back to CLEAR.
 */
package com.ixrenix.apaas.widget.view.photo;

public enum PhotoWaterMarkStyle {
    CLEAR("clear"),darken("darken"),translucent("translucent");
    public String value;

    PhotoWaterMarkStyle(String value) {
        this.value = value;
    }

    public static PhotoWaterMarkStyle match(String value){
        PhotoWaterMarkStyle[] values = values();
        for(PhotoWaterMarkStyle g:values){
            if(g.value.equals(value)){
                return g;
            }
        }
        return CLEAR;
    }

    public String getValue() {
        return value;
    }
}
