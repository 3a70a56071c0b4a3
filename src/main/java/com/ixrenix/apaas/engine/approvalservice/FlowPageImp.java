/*
 * Registered under the annotation name FlowPageImp, this fly-code object offers currentInfo, which
 * looks up the form page of the callback's top operation and returns the process detail from the
 * activity hosting it.
 */
package com.ixrenix.apaas.engine.approvalservice;

import android.app.Activity;

import com.ixrenix.apaas.FlyCodeAnnotation;
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;
import com.ixrenix.apaas.engine.uiflycode.injectobject.UIFlyCodeObject;

@FlyCodeAnnotation(name = "FlowPageImp")
public class FlowPageImp extends UIFlyCodeObject {
    public FlowPageImp(UIFlyCodeObjectCallback callback) {
        super(callback);
    }


    /****
     * 获取当前流程详情信息
     *
     * @return Object
     */
    @FlyCodeAnnotation(name = "currentInfo")
    public Object currentInfo() {
        Object formPage = this.getCallback().peekOperation().getFormPage();
        Activity activity = null;
        if (formPage instanceof FormPage2)
            activity = ((FormPage2) formPage).getActivity();
        // Null is returned when the form page is not a FormPage2 or its activity does not
        // implement ProcessDetailInterface.
        if (activity instanceof ProcessDetailInterface) {
            return ((ProcessDetailInterface) activity).getProcessDetail();
        }
        return null;
    }
}
