/*
 * Text/key pair whose two fields are @Expose, so Gson configured to skip unexposed fields still
 * maps them.
 */
package com.ixrenix.apaas.widget.bean;

import com.google.gson.annotations.Expose;

public class CustomOption {
    @Expose
    public String text;
    @Expose
    public String key;

    public String getText(){
        return text;
    }

    public String getKey(){
        return key;
    }
}
