/*
 * Exposes visit-flow operations to page scripts: the script string defines a JavaScript VisitWork
 * object whose functions forward to the annotated methods here. Each method first takes the form
 * page from the callback's current operation. The step-based calls then resolve the current step
 * through getCurrentVisitWorkStep before passing the activity, step and form data to
 * VisitWorkNavigation. A missing page, activity or step ends those calls quietly, returning null
 * or false where a result is expected. startVisit and startLostVisit forward to VisitQuick
 * together with the page's probe manager.
 */
package com.ixrenix.apaas.android.visitflow.flycode;

import android.app.Activity;
import android.text.TextUtils;

import com.ixrenix.apaas.FlyCodeAnnotation;
import com.ixrenix.apaas.android.visitflow.StepSubmitParam;
import com.ixrenix.apaas.android.visitflow.VisitFormPage;
import com.ixrenix.apaas.android.visitflow.VisitQuick;
import com.ixrenix.apaas.android.visitflow.VisitStoreDetailPage;
import com.ixrenix.apaas.android.visitflow.VisitWorkConst;
import com.ixrenix.apaas.android.visitflow.VisitWorkNavigation;
import com.ixrenix.apaas.android.visitflow.model.VisitWorkStepModel;
import com.ixrenix.apaas.engine.bizuiengine.category.PageGroupInfo;
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2;
import com.ixrenix.apaas.engine.js.flyuicode.TraceOperation;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeOperation;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeThread;
import com.ixrenix.apaas.engine.uiflycode.injectobject.UIFlyCodeObject;
import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe;
import com.ixrenix.apaas.utils.SafeParser;
import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * 此类实现了拜访流程业务的底层方法
 *
 * JavaScript调用见 script
 */
@FlyCodeAnnotation(name = "VisitWorkImp")
public class VisitWorkImp extends UIFlyCodeObject {

    public VisitWorkImp(UIFlyCodeObjectCallback callback) {
        super(callback);

    }

    /**
     * 删除本地记录
     *
     * @param visitCustomerStatusId 拜访客户状态id
     */
    @FlyCodeAnnotation(name = "deleteVisitRecord")
    public void deleteVisitRecord(String visitCustomerStatusId) {
        // Rows of spu_visitwork_record whose visitcustomerstatusid column equals the argument are
        // deleted through SpuCoreControll.
        Map where = new HashMap<>();
        where.put("visitcustomerstatusid", visitCustomerStatusId);
        SpuCoreControll.INSTANCE.deleteSQL("spu_visitwork_record", where);
    }

    /**
     * 开启拜访
     *
     * @param params 打开拜访必须的参数
     */
    @FlyCodeAnnotation(name = "startVisit")
    public void startVisit(Map<String, Object> params) {
        // The page is taken from the callback's current operation, and a missing activity makes
        // the call return without starting the visit.
        FormPage2 page = (FormPage2) getCallback().peekOperation().getFormPage();
        Activity activity = page.getActivity();
        if (activity == null) {
            return;
        }
        VisitQuick.Companion.startVisit(activity, (Map) params, page.getPageProbeManager());
    }

    /**
     * 开启非拜访，即：流失
     *
     * @param params 打开拜访必须的参数
     */
    @FlyCodeAnnotation(name = "startLostVisit")
    public void startLostVisit(Map<String, Object> params) {
        FormPage2 page = (FormPage2) getCallback().peekOperation().getFormPage();
        Activity activity = page.getActivity();
        if (activity == null) {
            return;
        }
        VisitQuick.Companion.startLostVisit(activity, (Map) params, page.getPageProbeManager());
    }

    /**
     * 获取节点提交参数
     */
    @FlyCodeAnnotation(name = "currentStepSubmitParam")
    public Object currentStepSubmitParam() {
        FormPage2 page = (FormPage2) getCallback().peekOperation().getFormPage();
        if (page == null) {
            return null;
        }
        VisitWorkStepModel stepModel = getCurrentVisitWorkStep(page);
        if (stepModel == null) {
            return null;
        }
        // Only the entry stored under VisitWorkConst's visit-work-params key goes back to the
        // script, not the whole map that StepSubmitParam builds for the step.
        Object formData = StepSubmitParam.INSTANCE.paramFrom(stepModel).get(VisitWorkConst.INSTANCE.getVisitWorkParams());
        return formData;
    }

    /**
     * 进入下一步
     *
     * @param formData 携带参数
     */
    @FlyCodeAnnotation(name = "gotoNextStep")
    public void gotoNextStep(Map<String, Object> formData) {
        FormPage2 page = (FormPage2) getCallback().peekOperation().getFormPage();
        if (page == null) {
            return;
        }
        Activity activity = page.getActivity();
        if (activity == null) {
            return;
        }
        // Step status is refreshed before the current step is resolved, so the refresh happens
        // even when no step is found. The trace map holds a single "trace" entry built from the
        // page group info, or stays empty when the page has none.
        Map<String, Object> trace = new LinkedHashMap<>();
        PageGroupInfo pageGroupInfo = page.getPageProbeManager().getGroupInfo();
        if (pageGroupInfo != null) {
            trace.putAll(kotlin.collections.MapsKt.mutableMapOf(new Pair<>("trace", pageGroupInfo.toMap(true))));
        }

        VisitWorkNavigation.INSTANCE.refreshStepStatus(trace);

        VisitWorkStepModel stepModel = getCurrentVisitWorkStep(page);
        if (stepModel == null) {
            return;
        }
        VisitWorkNavigation.INSTANCE.gotoNextStep(activity, stepModel, (Map) formData);
    }


    /**
     * 设置 顶部 按钮隐藏或显示
     *
     * @param buttonCode button 按钮的code
     * @param isHidden   是否隐藏 true=隐藏，false=显示
     */
    @FlyCodeAnnotation(name = "setVisitButtonHidden")
    public void setVisitButtonHidden(String buttonCode, String isHidden) {
        FormPage2 page = (FormPage2) getCallback().peekOperation().getFormPage();
        // Only VisitStoreDetailPage handles this; on any other page the call does nothing.
        if (page instanceof VisitStoreDetailPage) {
            ((VisitStoreDetailPage) page).setVisitButtonHidden(buttonCode, checkStringType(isHidden));
        }
    }

    /**
     * Turns the script's hidden flag into "1", "0" or "". Null or empty gives "", "true" or "1"
     * gives "1", and a string whose SafeParser.safeToInt value is above 1 also gives "1". Every
     * other string gives "0".
     */
    public String checkStringType(String origin) {
        if (TextUtils.isEmpty(origin)) return "";
        if ("true".equals(origin)) return "1";
        if ("1".equals(origin)) return "1";
        if (SafeParser.safeToInt(origin) > 1) return "1";
        return "0";
    }
    /**
     * 切步骤
     *
     * @param gobackTo 切换到到目标step code
     * @param formData 根据切换步骤携带参数
     * @return 是否切换成功
     */
    @FlyCodeAnnotation(name = "switchStep")
    public boolean switchStep(String gobackTo, Map<String, Object> formData) {
        // False goes back to the script when the page, its activity or the current step is
        // missing; otherwise the result of VisitWorkNavigation.switchStep is returned unchanged.
        FormPage2 page = (FormPage2) getCallback().peekOperation().getFormPage();
        if (page == null) {
            return false;
        }
        Activity activity = page.getActivity();
        if (activity == null) {
            return false;
        }

        VisitWorkStepModel stepModel = getCurrentVisitWorkStep(page);
        if (stepModel == null) {
            return false;
        }

        return VisitWorkNavigation.INSTANCE.switchStep(activity, stepModel, gobackTo, (Map) formData);
    }

    /**
     * 提取当前的VisitWorkStepModel
     *
     * @param page 当前的Page对象
     * @return VisitWorkStepModel
     */
    private VisitWorkStepModel getCurrentVisitWorkStep(FormPage2 page) {
        // Tries three sources in order: the step held by a VisitFormPage, then a map stored in the
        // page's navigation params under VisitWorkConst's step key, and last
        // getUnbelievableVisitWorkStep from VisitWorkNavigation. Only the last source is logged,
        // as a span event carrying the step's raw map or an empty map, and that source may still
        // yield null.
        if (page instanceof VisitFormPage) {
            VisitFormPage visitFormPage = (VisitFormPage) page;
            VisitWorkStepModel model = visitFormPage.getVisitWorkStep();
            if (model != null) {
                return model;
            }
        }
        Map<String, Object> formData = page.getNavigationParams();
        if (formData != null) {
            Object stepObj = formData.get(VisitWorkConst.INSTANCE.getVisitWorkStep());
            if (stepObj instanceof Map) {
                // The unchecked cast assumes the navigation entry is a map from strings to
                // strings.
                return new VisitWorkStepModel((Map<String, String>) stepObj);
            }
        }
        VisitWorkStepModel model = VisitWorkNavigation.INSTANCE.getUnbelievableVisitWorkStep();
        SpanProbe probe = getSpanProbe();
        if (probe != null) {
            probe.addEvent("log", kotlin.collections.MapsKt.mutableMapOf(
                    new Pair<>("tip", "使用不可信步骤信息"),
                    new Pair<>("vws", model != null ? model.getRaw() : MapsKt.emptyMap())
            ));
        }
        return model;
    }


    private SpanProbe getSpanProbe() {
        // A span probe exists only when the current UIFlyCodeThread operation is a TraceOperation;
        // otherwise null is returned and the fallback step goes unlogged.
        UIFlyCodeOperation currentOperation = UIFlyCodeThread.currentOperation();
        if (currentOperation instanceof TraceOperation) {
            return ((TraceOperation) currentOperation).getSpanProbe();
        }
        return null;
    }

    /**
     * Each JavaScript function calls VisitWorkImp by the names given in the FlyCodeAnnotation
     * values, so renaming the class or a method annotation means editing this text too.
     * setVisitButtonHidden passes its type argument as the button code.
     */
    public static String script = "var VisitWork = { \n" +
            "                currentStepSubmitParam:function(){ \n" +
            "                    return VisitWorkImp.currentStepSubmitParam() \n" +
            "                }, \n" +
            "                gotoNextStep:function(formData){ \n" +
            "                    VisitWorkImp.gotoNextStep(formData) \n" +
            "                }, \n" +
            "                switchStep:function(stepname, param){ \n" +
            "                    return VisitWorkImp.switchStep(stepname, param) \n" +
            "                }, \n" +
            "                setVisitButtonHidden:function(type, isHidden){ \n" +
            "                    VisitWorkImp.setVisitButtonHidden(type, isHidden) \n" +
            "                },\n" +
            "                deleteVisitRecord:function(visitcustomerstatusid){\n" +
            "                    VisitWorkImp.deleteVisitRecord(visitcustomerstatusid)\n" +
            "                },\n" +
            "                startVisit:function(storeInfo){\n" +
            "                    VisitWorkImp.startVisit(storeInfo)\n" +
            "                },\n" +
            "                startLostVisit:function(storeInfo){\n" +
            "                    VisitWorkImp.startLostVisit(storeInfo)\n" +
            "                }\n" +
            "            }";
}
