/*
 * Script-facing model object that forwards server requests, form submissions, flow steps and
 * logic-script runs from script code to a ModelOperation obtained through getOperation(). The
 * request-style methods normalise their parameter map with convertToSafeInput and capture an
 * EscapeThread from UIFlyCodeThread.escapeOperation(). They then start the operation call with a
 * CompletionCallback that routes the outcome to the inherited successHandler or failHandler,
 * together with that EscapeThread and the script's success, fail and completion values. In the
 * methods wrapped in try blocks, synchronous errors (no network included) are logged and sent down
 * the same fail path instead of being thrown to the script.
 */
package com.ixrenix.apaas.engine.uiflycode.injectobject;

import com.ixrenix.apaas.FCValue;
import com.ixrenix.apaas.FlyCodeAnnotation;
import com.ixrenix.apaas.base.component.viewmodel.PagingModel;
import com.ixrenix.apaas.engine.bizuiengine.catchcheat.DIStoreChase;
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2;
import com.ixrenix.apaas.engine.js.flyuicode.EngineUIFlyCodeOperationProxy;
import com.ixrenix.apaas.engine.uiflycode.EscapeThread;
import com.ixrenix.apaas.engine.uiflycode.ListSetter;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeThread;
import com.ixrenix.apaas.engine.uiflycode.operation.ModelOperation;
import com.ixrenix.apaas.servicese.flyeye.extension.ExceptionKt;
import com.ixrenix.apaas.utils.CompletionCallback;
import com.ixrenix.apaas.utils.reachable.Reachable;
import com.ixrenix.apaas.utils.reachable.UnreachableException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@FlyCodeAnnotation(name = "ModelImp")
public class ModelImp extends UIFlyCodeObject<ModelOperation> implements BasicModelImp {
    public static Map<String, ListSetter> logicNameSetterMap = new HashMap<String, ListSetter>();

    private static final String TAG = "ModelImp";

    public ModelImp(UIFlyCodeObjectCallback callback) {
        super(callback);
    }


    @FlyCodeAnnotation(name = "request")
    public void request(Map requestMap, final FCValue success, final FCValue fail) {
    }

    @FlyCodeAnnotation(name = "requestServer")
    public void requestServer(String pageKey, Map param, final FCValue success, final FCValue fail, final FCValue completion) {
        try {
            // Reachability is checked before any work; when offline, UnreachableException is
            // thrown and caught below, so the script sees the failure through fail and completion
            // rather than as an exception.
            if (Reachable.INSTANCE.isNetworkAvailable()) {
                Map<String, Object> params = convertToSafeInput(param);

                // Taken before the operation is started and captured by the anonymous callback, so
                // both the success and the fail path use the handle obtained during this call.
                final EscapeThread escapeThread = UIFlyCodeThread.escapeOperation();
                ModelOperation modelOperation = getOperation();
                modelOperation.requestServer(pageKey, params, new CompletionCallback<Map<String, Object>>() {
                    @Override
                    public void successHandler(final Map result) {
                        ModelImp.this.successHandler(escapeThread, result, success, completion);
                    }

                    @Override
                    public void failHandler(final Exception error) {
                        ModelImp.this.failHandler(escapeThread, error, fail, completion);
                    }
                });
            } else {
                throw new UnreachableException();
            }
        } catch (final Exception ex) {
            ExceptionKt.printStackTraceAndLog(ex);
            // A new escape handle is taken here because escapeThread is scoped inside the try;
            // errors from conversion, operation lookup or starting the request all arrive here.
            failHandler(UIFlyCodeThread.escapeOperation(), ex, fail, completion);
        }
    }

    /**
     * 数据转为安全格式
     */
    private Map<String, Object> convertToSafeInput(Map<String, ?> input) {
        // Builds a new map instead of editing the input; nested maps, lists and arrays are rebuilt
        // by recursion, while plain leaf values are stored as the same objects.
        Map<String, Object> safeInput = new HashMap<String, Object>();
        // 解析属性列表
        Set<String> keys = input.keySet();
        // Keys are cast to String as they are read, so a map with a non-String key raises
        // ClassCastException, which the callers' catch blocks turn into a fail callback.
        for (String key : keys) {
            // 分页参数处理
            if (key.equals(PagingModel.name) && input.get(PagingModel.name) instanceof Map){
                // The paging entry is rebuilt through PagingModel and stored in its toHashMap()
                // form; a paging key whose value is not a Map skips this branch and is handled
                // like any other key.
                Map reserveInfo = (Map) input.get(PagingModel.name);
                PagingModel pagingModel = new PagingModel(reserveInfo);
                safeInput.put(PagingModel.name, pagingModel.toHashMap());
                continue;
            }else if(key.equals("__visitworkparams")){
                // This nested block is converted recursively; when its value is null the key is
                // left out of the result, unlike other null values, which become empty strings. A
                // non-Map value here throws ClassCastException.
                Map reserveInfo = (Map) input.get("__visitworkparams");
                if(reserveInfo!=null){
                    safeInput.put("__visitworkparams", convertToSafeInput(reserveInfo));
                }
                continue;
            }

            Object value = input.get(key);
            // Null values are replaced by an empty string so the key survives, e.g. {a: null}
            // becomes {a: ""}.
            if (value == null) {
                value = "";
                safeInput.put(key, value);
            } else {
                // 判断值类型
                if (value instanceof Map) {
                    Map inputChild = convertToSafeInput((Map<String, ?>) value);
                    safeInput.put(key, inputChild);
                } else if (value instanceof List) {
                    List list = new ArrayList();
                    // Every list element is cast to Map, so a list of strings or numbers throws
                    // ClassCastException, and a null element fails inside the recursive call.
                    for (Map map : (List<Map>)value){
                        Map inputChild = convertToSafeInput(map);
                        list.add(inputChild);
                    }

                    safeInput.put(key, list);
                } else if (value.getClass().isArray()) {
                    List list = new ArrayList();
                    // The cast needs an object array; a primitive array such as int[] throws
                    // ClassCastException.
                    for (Object obj : (Object[])value){
                        if (obj instanceof Map){
                            Map inputChild = convertToSafeInput((Map<String, ?>)obj);
                            list.add(inputChild);
                        } else if (obj instanceof String) {
                            // A string element s becomes the one-entry map {s: s}, so ["x", "y"]
                            // turns into [{x: "x"}, {y: "y"}]; elements that are neither Map nor
                            // String are dropped from the list.
                            Map tempMap = new HashMap();
                            tempMap.put(obj.toString(), obj);
                            Map inputChild = convertToSafeInput(tempMap);
                            list.add(inputChild);
                        }
                    }

                    safeInput.put(key, list);
                } else {
                    // 处理空
                    if (value == null) {
                        value = "";
                    }
                    // Strings, numbers, booleans and other scalar values are stored unchanged.
                    safeInput.put(key, value);
                }
            }
        }

        return safeInput;
    }

    @FlyCodeAnnotation(name = "submitData")
    public void submitData(String pageKey, Map param, Map[] attachmentList, final FCValue success, final FCValue fail, final FCValue completion) {
        try {
            if (Reachable.INSTANCE.isNetworkAvailable()) {
                Map<String, Object> params = convertToSafeInput(param);
                final EscapeThread escapeThread = UIFlyCodeThread.escapeOperation();
                ModelOperation modelOperation = getOperation();
                // When the operation is the engine proxy, its form page is cast to FormPage2 and
                // reported to DIStoreChase with the converted parameters before the submit starts;
                // a form page of another type throws ClassCastException and is routed to fail.
                if(modelOperation instanceof EngineUIFlyCodeOperationProxy){
                    FormPage2 formPage2 = (FormPage2)((EngineUIFlyCodeOperationProxy) modelOperation).getFormPage();
                    DIStoreChase.INSTANCE.submit(formPage2, params);
                }
                // attachmentList is passed through as given; only param goes through
                // convertToSafeInput.
                modelOperation.submitData(pageKey, params, attachmentList, new CompletionCallback<Map<String, Object>>() {
                    @Override
                    public void successHandler(final Map result) {
                        ModelImp.this.successHandler(escapeThread, result, success, completion);
                    }

                    @Override
                    public void failHandler(final Exception error) {
                        ModelImp.this.failHandler(escapeThread, error, fail, completion);
                    }
                });
            } else {
                throw new UnreachableException();
            }
        } catch (final Exception ex) {
            ExceptionKt.printStackTraceAndLog(ex);
            failHandler(UIFlyCodeThread.escapeOperation(), ex, fail, completion);
        }
    }

    @FlyCodeAnnotation(name = "integrateFlow")
    public void integrateFlow(String stepNo, Map processParams, final FCValue success, final FCValue fail, final FCValue completion) {
        try {
            if (Reachable.INSTANCE.isNetworkAvailable()) {
                Map<String, Object> params = convertToSafeInput(processParams);

                final EscapeThread escapeThread = UIFlyCodeThread.escapeOperation();
                ModelOperation modelOperation = getOperation();
                // Same flow as requestServer, but keyed by stepNo; the progress map from the
                // operation is forwarded as the success result.
                modelOperation.integrateFlow(stepNo, params, new CompletionCallback<Map<String, Object>>() {
                    @Override
                    public void successHandler(Map progressValue) {
                        ModelImp.this.successHandler(escapeThread, progressValue, success, completion);
                    }

                    @Override
                    public void failHandler(Exception error) {
                        ModelImp.this.failHandler(escapeThread, error, fail, completion);
                    }
                });
            } else {
                throw new UnreachableException();
            }
        } catch (final Exception ex) {
            ExceptionKt.printStackTraceAndLog(ex);

            failHandler(UIFlyCodeThread.escapeOperation(), ex, fail, completion);
        }
    }

    @FlyCodeAnnotation(name = "submitQueueData")
    public void submitQueueData(String pageKey, String processKey, Map param,
                                Map[] attachmentList, final FCValue success, final FCValue fail, final FCValue completion) {
        try {
            // Unlike requestServer and submitData, this path does not check reachability before
            // converting and submitting.
            Map<String, Object> params = convertToSafeInput(param);

            final EscapeThread escapeThread = UIFlyCodeThread.escapeOperation();
            ModelOperation modelOperation = getOperation();
            if(modelOperation instanceof EngineUIFlyCodeOperationProxy){
                FormPage2 formPage2 = (FormPage2)((EngineUIFlyCodeOperationProxy) modelOperation).getFormPage();
                DIStoreChase.INSTANCE.submit(formPage2, params);
            }

            modelOperation.submitQueueData(pageKey, processKey, params, attachmentList, new CompletionCallback<Map<String, Object>>() {
                @Override
                public void successHandler(final Map result) {
                    ModelImp.this.successHandler(escapeThread, result, success, completion);
                }

                @Override
                public void failHandler(final Exception error) {
                    ModelImp.this.failHandler(escapeThread, error, fail, completion);
                }
            });
        } catch (final Exception ex) {
            ExceptionKt.printStackTraceAndLog(ex);
            failHandler(UIFlyCodeThread.escapeOperation(), ex, fail, completion);
        }
    }

    @FlyCodeAnnotation(name = "runLogicScript")
    public void runLogicScript(String menuHint, Map param, final FCValue success, final FCValue fail, final FCValue completion) throws Exception {
        // These parameters bypass convertToSafeInput; a shallow copy is made instead, so null
        // values and nested structures are kept as given.
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (param!=null){
            params = new HashMap<String, Object>(param);
            Set<String> keySet = param.keySet();
            // Each Map value, and each Map inside an object array, gets __metaname set to its key,
            // e.g. {customer: {...}} gives the customer map __metaname "customer". Because the
            // copy is shallow, these are the same map objects seen through params and the caller's
            // map.
            for (String key : keySet) {
                Object object = param.get(key);
                if (object instanceof Map){
                    ((Map)object).put("__metaname", key);
                } else if (object!=null && object.getClass().isArray()){
                    for (Object obj : (Object[])object){
                        if (obj instanceof Map){
                            ((Map)obj).put("__metaname", key);
                        }
                    }
                }
            }
        }

        // There is no try block here, so a failure while starting the script is thrown to the
        // caller (the method declares throws Exception) instead of reaching fail.
        final EscapeThread escapeThread = UIFlyCodeThread.escapeOperation();
        ModelOperation modelOperation = getOperation();
        modelOperation.runLogicScript(menuHint, params, new CompletionCallback<Object>() {
            @Override
            public void successHandler(Object value) {

                Map logicScriptResult = new HashMap();
                // A non-Map result, null included, is replaced by an empty map, so the success
                // path is handed a Map in every case.
                if (value instanceof Map){
                    logicScriptResult = (Map)value;
                }
                // 业务流程服务执行成功
                ModelImp.this.successHandler(escapeThread, logicScriptResult, success, completion);
            }

            @Override
            public void failHandler(Exception error) {
                // 业务流程服务执行失败
                ModelImp.this.failHandler(escapeThread, error, fail, completion);
            }

        });
    }

    @FlyCodeAnnotation(name = "runLogicScriptAndSortCustomerList")
    public void runLogicScriptAndSortCustomerList(String menuHint, Map param, String listName, Map indexItem, final FCValue success, final FCValue fail, final FCValue completion) throws Exception {
        // Delegates to runLogicScript with menuHint, param and the three callbacks, so the result
        // handling is identical to that method.
        runLogicScript(menuHint, param, success, fail, completion);
    }

}
