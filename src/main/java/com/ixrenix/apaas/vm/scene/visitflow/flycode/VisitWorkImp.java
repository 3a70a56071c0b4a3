/*
 * Bridges a script engine to visit-step navigation: the two annotated methods are exposed under
 * their annotation names, and the static script builds a VisitWork object whose functions forward
 * to them. One method reads the current step's submit parameters from the shared
 * VisitWorkNavigation instance. The other advances that same navigation, using the activity of the
 * form page that the callback's peekOperation returns.
 */
package com.ixrenix.apaas.vm.scene.visitflow.flycode;

import android.app.Activity;

import com.ixrenix.FlyCodeAnnotation;
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;
import com.ixrenix.apaas.engine.uiflycode.injectobject.UIFlyCodeObject;
import com.ixrenix.apaas.vm.scene.visitflow.VisitWorkConst;
import com.ixrenix.apaas.vm.scene.visitflow.VisitWorkNavigation;

import java.util.Map;

@FlyCodeAnnotation(name = "VisitWorkImp")
public class VisitWorkImp extends UIFlyCodeObject {
    public VisitWorkImp(UIFlyCodeObjectCallback callback) {
        super(callback);
    }

    @FlyCodeAnnotation(name = "currentStepSubmitParam")
    public Object currentStepSubmitParam() {
        Map<String, Object> currentStepSubmitMap = VisitWorkNavigation.INSTANCE.currentStepSubmitParam();
        // When there is no submit map yet, the script gets null rather than an empty result.
        if (currentStepSubmitMap == null) {
            return null;
        }
        // Only the entry under the visit-work params key is returned, so a map without that key
        // also yields null.
        return currentStepSubmitMap.get(VisitWorkConst.INSTANCE.getVisitWorkParams());
    }

    @FlyCodeAnnotation(name = "gotoNextStep")
    public void gotoNextStep(Map params) {
        // A page of another type throws ClassCastException here, while a null page or a null
        // activity makes the call do nothing.
        FormPage2 formPage = (FormPage2) getCallback().peekOperation().getFormPage();
        if (formPage == null) {
            return;
        }
        Activity activity = formPage.getActivity();
        if (activity == null) {
            return;
        }
        VisitWorkNavigation.INSTANCE.refreshStepStatus();
        VisitWorkNavigation.INSTANCE.gotoNextStep(activity, params);
    }

    public static String  script = "" +
            "var VisitWork = {\n" +
            "    currentStepSubmitParam:function(){\n" +
            "        return VisitWorkImp.currentStepSubmitParam()\n" +
            "    },\n" +
            "    gotoNextStep:function(params){\n" +
            "        VisitWorkImp.gotoNextStep(params)\n" +
            "    }\n" +
            "}";
}
