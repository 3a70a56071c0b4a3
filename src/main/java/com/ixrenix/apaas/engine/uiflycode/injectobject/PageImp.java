/*
 * Script-facing page object that turns script calls into PageOperation calls for titles, page
 * data, navigation, events, validation, dialogs, toasts and progress indicators. Most methods only
 * unwrap FCValue arguments into plain Java values, put defaults such as empty strings or empty
 * maps in place of missing or mistyped input, and call getOperation(). alert is the one method
 * that crosses threads. It shows a dialog through callback.peekOperation(), and when a button is
 * clicked it re-enters the script thread through an EscapeThread to run the handler the script
 * attached to that button title.
 */
package com.ixrenix.apaas.engine.uiflycode.injectobject;

import android.app.Activity;

import com.ixrenix.apaas.FCValue;
import com.ixrenix.apaas.FlyCodeAnnotation;
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2;
import com.ixrenix.apaas.engine.uiflycode.Compatibility;
import com.ixrenix.apaas.engine.uiflycode.EscapeThread;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeOperation;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeThread;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeThreadCallback;
import com.ixrenix.apaas.engine.uiflycode.operation.PageOperation;
import com.ixrenix.apaas.engine.uiflycode.uiflycode.AlertCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FlyCodeAnnotation(name = "PageImp")
public class PageImp extends UIFlyCodeObject<PageOperation> {

    private static final String TAG = "PageImp";

    public PageImp(UIFlyCodeObjectCallback callback) {
        super(callback);
    }

    @FlyCodeAnnotation(name = "setTitle")
    public void setTitle(String title) {
        getOperation().setTitle(title);
    }

    @FlyCodeAnnotation(name = "getValue")
    public Object getValue(String controlCode) {
        // Looks up one control value by code; getValues calls this once per requested code.
        Object value = getOperation().getPageData(controlCode);

        return value;
    }

    @FlyCodeAnnotation(name = "applyLayout")
    public void applyLayout() {
        getOperation().applyLayout();
    }

    @FlyCodeAnnotation(name = "alert")
    public void alert(String title, String message, FCValue choice) {
        // Button titles keep the order of the choices array, while handlers are keyed by title, so
        // two choices with the same title show two buttons that both run the later handler.
        final List<String> btnTitles = new ArrayList<String>();
        final Map<String, FCValue> titleToHanderMap = new HashMap<String, FCValue>();

        // Without an object choice, or without a choices array inside it, a single default button
        // is shown and no handler is registered, so clicking it runs nothing.
        if (choice == null || !choice.isObjectValue()){
            btnTitles.add("确认");
        } else {
            FCValue choicesValue = choice.getPropertyValue("choices");
            if (choicesValue==null || !choicesValue.isArrayValue()){
                btnTitles.add("确认");
            } else {
                Object[] choices = choicesValue.toArayValue();
                for (Object objChoice : choices){
                    // Each choice must be a map with a String title and an FCValue handler; other
                    // element types throw ClassCastException.
                    Map mapChoice = (Map)objChoice;

                    String mapTitle = (String)mapChoice.get("title");
                    FCValue mapHandler = (FCValue)mapChoice.get("handler");

                    btnTitles.add(mapTitle);
                    titleToHanderMap.put(mapTitle, mapHandler);
                }
            }
        }


        // Uses the callback's current UIFlyCodeOperation, which supplies both the form page for
        // the activity check and the alert call itself.
        final UIFlyCodeOperation uiOperation = callback.peekOperation();
        Object formPage = uiOperation.getFormPage();
        if (formPage instanceof FormPage2){
            Activity activity = ((FormPage2) formPage).getActivity();
            // When the hosting activity is missing, finishing or destroyed, the alert is skipped
            // without notice and no handler will run.
            if (activity == null
                    || (activity.isFinishing())
                    || (activity.isDestroyed())) {

                return;
            }
        }

        // Captured before the dialog is shown so that a later button click can run its handler
        // back on the script thread.
        final EscapeThread escapeThread = UIFlyCodeThread.escapeOperation();
        String[] btnTitleList = new String[btnTitles.size()];
        btnTitleList = btnTitles.toArray(btnTitleList);
        uiOperation.alert(title, message, btnTitleList, new AlertCallback() {
            @Override
            public void clickedTitle(final String title) {
                // 回到脚本线程执行按钮对应的回调
                escapeThread.reenterUIFlyCodeThread(new UIFlyCodeThreadCallback() {
                    @Override
                    public void run(UIFlyCodeOperation operation) throws Exception {
                        // A handler runs only for a title registered from choices; it receives a
                        // single empty-string argument and its return value is ignored.
                        if (choice != null && !choice.isNullOrUndefined() && choice.isObjectValue()
                                && titleToHanderMap.containsKey(title)){

                            FCValue handler = titleToHanderMap.get(title);
                            if (handler != null && handler.isFunctionValue()){

                                handler.callFunction(new Object[]{""});
                            }
                        }
                    }
                });
            }
        });
    }

    @FlyCodeAnnotation(name = "toast")
    public void toast(String message, FCValue meta) {
        String type = "";
        String title = "";
        Object duration = null;
        String position = "";

        // When meta is missing or not an object, type, title and position stay empty strings and
        // duration stays null.
        if (meta != null && meta.isObjectValue()) {
            FCValue typeValue = meta.getPropertyValue("type");
            if (typeValue != null && typeValue.isStringValue()) {

                type = typeValue.toStringValue();
            }

            FCValue titleValue = meta.getPropertyValue("title");
            if (titleValue != null && titleValue.isStringValue()) {

                title = titleValue.toStringValue();
            }

            FCValue durationValue = meta.getPropertyValue("duration");
            // duration keeps its script type: a number arrives as a Double and a string as a
            // String, so the operation receives either type.
            if (durationValue != null && durationValue.isNumberValue()) {

                duration = durationValue.toDoubleValue();
            } else if (durationValue != null && durationValue.isStringValue()) {

                duration = durationValue.toStringValue();
            }

            FCValue positionValue = meta.getPropertyValue("position");
            if (positionValue != null && positionValue.isStringValue()) {

                position = positionValue.toStringValue();
            }
        }

        getOperation().toast(message, type, title, duration, position);
    }

    @FlyCodeAnnotation(name = "openProgress")
    public void openProgress(FCValue title) {
        // A missing or non-string title is passed to the operation as null.
        if (title != null && title.isStringValue()) {

            getOperation().openProgress(title.toStringValue());
        } else {

            getOperation().openProgress(null);
        }
    }

    @FlyCodeAnnotation(name = "closeProgress")
    public void closeProgress() {
        getOperation().closeProgress();
    }


    @FlyCodeAnnotation(name = "getLinkParams")
    public Map getLinkParams(){
        return getOperation().getLinkParams();
    }

    @FlyCodeAnnotation(name = "setValue")
    public void setValue(String code, FCValue data) {
        // The FCValue is first converted to a plain Java object by Compatibility before it is
        // stored.
        Object value = Compatibility.fcValue2Object(data);
        getOperation().setPageData(code, value);
    }

    @FlyCodeAnnotation(name = "getValues")
    public Map getValues(Object[] controlCodes) {
        // Returns null, not an empty map, when no codes are given; non-String entries are skipped
        // and a repeated code just rewrites its own entry.
        if (controlCodes==null || controlCodes.length<=0){
            return null;
        }

        Map map = new HashMap();
        for (Object obj : controlCodes){
            if (obj instanceof String){
                String str = (String)obj;
                map.put(str, getValue(str));
            }
        }
        return map;
    }

    @FlyCodeAnnotation(name = "returnToPage")
    public void returnToPage(String pageDefKey) {
        getOperation().returnToPage(pageDefKey);
    }

    @FlyCodeAnnotation(name = "returnToPageCode")
    public void returnToPageCode(String pageCode) {
        getOperation().returnToPageCode(pageCode);
    }

    @FlyCodeAnnotation(name = "returnToPageCount")
    public void returnToPageCount(int pageCount){
        getOperation().returnToPageCount(pageCount);
    }

    @FlyCodeAnnotation(name = "setValues")
    public void setValues( FCValue data) {
        // The converted value is cast to Map, so data that does not convert to a map throws
        // ClassCastException.
        Map  v = (Map) Compatibility.fcValue2Object(data);
        getOperation().setPageData(v);
    }
    @FlyCodeAnnotation(name = "linkToPage")
    public void linkToPage(String pageDefKey, FCValue fcValue, FCValue permissionMap,FCValue permissionMeta ) {
        Object value = Compatibility.fcValue2Object(fcValue);
        // Any defined permission value is turned into text with toStringValue here, whereas
        // linkToPageCode accepts only string values.
        String val = permissionMap.isNullOrUndefined()?"":permissionMap.toStringValue();
        String permissionMeta1= permissionMeta.isNullOrUndefined()?"":permissionMeta.toStringValue();
        // A Map payload is passed through and a String payload navigates with an empty map; any
        // other payload type, null included, performs no navigation.
        if(value instanceof Map){
            getOperation().linkToPage(pageDefKey, (Map<String, Object>) value,val,permissionMeta1);
        }
        else if(value instanceof String ){
            getOperation().linkToPage(pageDefKey, new HashMap(),val,permissionMeta1);
        }
    }

    @FlyCodeAnnotation(name = "callEvent")
    public void callEvent(String eventKey, FCValue data){
        Object fcValue = Compatibility.fcValue2Object(data);
        // Data that is not a map still fires the event, with an empty map.
        if(fcValue instanceof Map){
            getOperation().callEvent(eventKey, (Map<String, Object>) fcValue);
        }else{
            getOperation().callEvent(eventKey, new HashMap<String, Object>());
        }
    }

    @FlyCodeAnnotation(name = "popsubview")
    public void popsubview(String subviewUrl, String title, String type, FCValue jsonStr){
        String value = "";
        // A missing or non-string jsonStr is sent as an empty string.
        if(jsonStr != null && jsonStr.isStringValue()){
            value = jsonStr.toStringValue();
        }
        getOperation().popsubview(subviewUrl, title, type, value);
    }

    @FlyCodeAnnotation(name = "linkToPageCode")
    public void linkToPageCode( String pageCode, FCValue fcValue,FCValue permissionMap,FCValue permissionMeta) {
        Object value = Compatibility.fcValue2Object(fcValue);
        String  value1 = "";
        String value2 = "";
        // Permission values are used only when they are strings; otherwise they stay empty.
        if(!permissionMap.isNullOrUndefined() && permissionMap.isStringValue()){

            value1 = permissionMap.toStringValue();
        }
        if(!permissionMeta.isNullOrUndefined() && permissionMeta.isStringValue()){

            value2 = permissionMeta.toStringValue();
        }

        // Same payload rule as linkToPage: only Map and String payloads lead to navigation.
        if(value instanceof Map){
            getOperation().linkToPageCode(pageCode, (Map<String, Object>) value,value1,value2);
        }else if(value instanceof String){
            getOperation().linkToPageCode(pageCode, new HashMap<String,Object>(),value1,value2);
        }
    }

    /**
     * 执行页面中定义的事件
     */
    @FlyCodeAnnotation(name = "runEvent")
    public void runEvent(String eventKey, Map param){
        // param is handed over as given, with no FCValue conversion and no null default.
        getOperation().runEvent(eventKey, param);
    }

    @FlyCodeAnnotation(name = "constraintCheck")
    public boolean constraintCheck(FCValue code) {
        // A missing or non-string code is passed on as an empty control code.
        String controlCode = "";
        if (code != null && code.isStringValue()) {

            controlCode = code.toStringValue();
        }

        return getOperation().constraintCheck(controlCode);
    }

    @FlyCodeAnnotation(name = "constraintCheckResult")
    public Map constraintCheckResult(FCValue code){
        // Same code handling as constraintCheck, but the operation's result map is returned
        // instead of a boolean.
        String controlCode = "";
        if (code != null && code.isStringValue()) {

            controlCode = code.toStringValue();
        }

        return getOperation().constraintCheckResult(controlCode);
    }

    @FlyCodeAnnotation(name = "clearPageCache")
    public void clearPageCache(String pageDefKey) {
        getOperation().clearPageCache(pageDefKey);
    }

    @FlyCodeAnnotation(name = "canReturnToPageCode")
    public boolean canReturnToPageCode(String pageCode) {
        return getOperation().canReturnToPageCode(pageCode);
    }
}
