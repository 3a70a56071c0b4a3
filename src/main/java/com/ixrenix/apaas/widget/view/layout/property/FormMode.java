/*
 * Maps a form mode key or a numeric attribute value to the layout resources for vertical and
 * horizontal display. Both lookups scan every constant and keep the last match, so an unknown key,
 * including null, or an unknown value returns free. Only free is defined, so every lookup returns
 * it.
 */
package com.ixrenix.apaas.widget.view.layout.property;

import com.ixrenix.apaas.widget.R;

public enum  FormMode{

    free("free", R.layout.layout_shelf_mode_free,R.layout.layout_shelf_mode_free_hor, 0);

    String key;
    int layout;
    int layout_hor;
    int attrValue;


    FormMode(String key,int layout, int layout_hor, int attrValue) {
        this.key = key;
        this.layout = layout;
        this.layout_hor = layout_hor;
        this.attrValue = attrValue;
    }

    /**
     * Compares mode.key.equals(key), so a null key is safe and simply falls back to free.
     */
    public static FormMode match(String key) {
        FormMode defaultval = free;
        for (FormMode mode : values()) {
            if (mode.key.equals(key)) {
                defaultval = mode;
            }
        }

        return defaultval;
    }

    public static FormMode matchAttrValue(int attrValue) {
        FormMode defaultval = free;
        for (FormMode mode : values()) {
            if (mode.attrValue == attrValue) {
                defaultval = mode;
            }
        }
        return defaultval;
    }

    public int getLayout() {
        return layout;
    }

    public int getHorLayout() {
        return layout_hor;
    }
}
