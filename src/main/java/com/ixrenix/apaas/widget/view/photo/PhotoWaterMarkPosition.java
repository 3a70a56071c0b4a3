/*
 * Watermark placements keyed by lowercase names. match compares case-sensitively and falls back to
 * BOTTOM, so "Top", an unknown name or null all give BOTTOM.
 */
package com.ixrenix.apaas.widget.view.photo;

public enum PhotoWaterMarkPosition {
    BOTTOM("bottom"),CENTER("center"),TOP("top");
    public String value;

    PhotoWaterMarkPosition(String value) {
        this.value = value;
    }

    public static PhotoWaterMarkPosition match(String value){
        PhotoWaterMarkPosition[] values = values();
         for(PhotoWaterMarkPosition g:values){
             if(g.value.equals(value)){
                 return g;
             }
         }
         return BOTTOM;
    }

    public String getValue() {
        return value;
    }
}
