/*
 * Exposes the current approval process detail to fly-code scripts under the name currentInfo. It
 * follows the callback's current operation to its form page and then to that page's activity. It
 * returns an empty map unless the page is a FormPage2 and its activity implements
 * ProcessDetailInterface.
 */
package com.ixrenix.apaas.engine.approval;

import android.app.Activity;

import com.ixrenix.FlyCodeAnnotation;
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;
import com.ixrenix.apaas.engine.uiflycode.injectobject.UIFlyCodeObject;

import java.util.HashMap;

@FlyCodeAnnotation(name = "FlowPageImp")
public class FlowPageImp extends UIFlyCodeObject {

    public FlowPageImp(UIFlyCodeObjectCallback callback) {
        super(callback);
    }


    @FlyCodeAnnotation(name = "currentInfo")
    public Object currentInfo() {
        Object fp = this.getCallback().peekOperation().getFormPage();
        // Scripts always get a map-like result here, an empty one rather than null, when no
        // process detail can be reached.
        if (!(fp instanceof FormPage2)) {
            HashMap<String, String> retMap = new HashMap<>();
            return retMap;
        }
        Activity activity = (Activity)(((FormPage2) fp).getActivity());
        if (!(activity instanceof ProcessDetailInterface)) {
            HashMap<String, String> retMap = new HashMap<>();
            return retMap;
        }
        return ((ProcessDetailInterface) activity).getProcessDetail();
    }
}
