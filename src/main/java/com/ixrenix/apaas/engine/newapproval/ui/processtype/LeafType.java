/*
 * Gson model of one process entry, pairing a form code, type, title and icon with a process key
 * and name, each read from the named JSON key. Read-only getters expose the values, and keys
 * absent from the JSON leave their fields null.
 */
package com.ixrenix.apaas.engine.newapproval.ui.processtype;

import com.google.gson.annotations.SerializedName;

public class LeafType {

    @SerializedName("formcode")
    private String formcode;

    @SerializedName("formtype")
    private String formtype;

    @SerializedName("formtitle")
    private String formtitle;

    @SerializedName("icon")
    String icon;

    @SerializedName("af_processkey")
    String processKey;

    @SerializedName("af_processname")
    String processName;

    public String getFormtype() {
        return formtype;
    }

    public String getFormcode() {
        return formcode;
    }

    public String getFormtitle() {
        return formtitle;
    }

    public String getIcon() {
        return icon;
    }

    public String getProcessKey() {
        return processKey;
    }

    public String getProcessName() {
        return processName;
    }
}
