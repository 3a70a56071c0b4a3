/*
 * Gson model of one selectable process: af_processkey gives the key passed on to start an
 * application, and af_processname gives its display name.
 */
package com.ixrenix.apaas.engine.approval.ui.processtype;

import com.google.gson.annotations.SerializedName;

public class LeafType {
    @SerializedName("af_processkey")
    String processKey;
    @SerializedName("af_processname")
    String processName;

    public String getProcessKey() {
        return processKey;
    }

    public String getProcessName() {
        return processName;
    }
}
