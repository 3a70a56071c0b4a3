/*
 * Runs a business logic, found by its logic code, either as a local script or as a server request,
 * and hands the resulting map to a CompletionCallback. execBizRequest2 picks the path from the
 * RequestMethod type. The local path checks the model and script on the calling thread, fills the
 * input parameters, and then runs the script on a Dispatcher thread. The server path does all its
 * work on a Dispatcher thread: it queues file uploads on a task request, then sends the business
 * operation on that same request. Failures on either path are logged and passed to the callback's
 * fail handler.
 */
package com.ixrenix.apaas.engine.bizuiengine.modelactor;

import android.text.TextUtils;

import com.ixrenix.apaas.engine.bizuiengine.FetchedValue;
import com.ixrenix.apaas.engine.persistence.BizLogic;
import com.ixrenix.apaas.engine.persistence.bizlogic.BizLogicModel;
import com.ixrenix.apaas.engine.persistence.bizlogic.InOutputModel;
import com.ixrenix.apaas.engine.persistence.bizlogic.PropertyModel;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeBizOperation;
import com.ixrenix.apaas.service.business.DyBizAPIRequest;
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup;
import com.ixrenix.apaas.servicese.biztask.BizTaskRequest;
import com.ixrenix.apaas.servicese.flyeye.extension.ExceptionKt;
import com.ixrenix.apaas.servicese.storageservice.OSSStorageTaskService;
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo;
import com.ixrenix.apaas.utils.CompletionCallback;
import com.ixrenix.apaas.utils.CompletionCallbackKt;
import com.ixrenix.apaas.utils.Dispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 业务模型异步方法
 * 方法参数中带有BizTaskRequest用于整合网络请求
 * 若参数为null，内部新建BizTaskGroup
 *
 * */
@Deprecated
public class BusinessModelActor {
    /**
     * Dispatches to the local script path or the server path. The callback receives either the
     * result map or the exception.
     */
    public static void execBizRequest2(BizTaskRequest taskRequest,
                                      String bizModelId,
                                      String bizLogicCode,
                                      FetchedValue fetchedValue,
                                      RequestMethod method,
                                      CompletionCallback<Map<String, Object>> completionCallback) {
        // The RequestMethod constructors only ever set SERVER or LOCAL, so one of these branches
        // runs; any other type value would leave the callback uncalled.
        if (method.getType() == RequestMethod.REQUEST_FROM_LOCAL) {
            execBizLogicLocal2(bizLogicCode, fetchedValue, completionCallback);
        } else if (method.getType() == RequestMethod.REQUEST_FROM_SERVER) {
            execBizLogicServer2(taskRequest, bizModelId, bizLogicCode, fetchedValue, completionCallback);
        }
    }

    private static void execBizLogicLocal2(String bizLogicCode,
                                          FetchedValue fetchedValue,
                                          CompletionCallback<Map<String, Object>> completionCallback
    ) {
        // Only the synchronous checks in execFlyCode2 can throw here (a missing logic model or an
        // empty script). Errors raised while the script runs are caught inside its background task
        // instead.
        try {
            execFlyCode2(bizLogicCode,fetchedValue,completionCallback);
            //逻辑处理

        } catch (Exception e) {
            ExceptionKt.printStackTraceAndLog(e);
            CompletionCallbackKt.mainThreadFailHandler(completionCallback,e);
            //处理结果，失败
        }
    }

    /**
     * Validates the logic model and its script on the caller's thread, so those errors surface
     * synchronously to execBizLogicLocal2, then runs the script asynchronously with the filled
     * parameters.
     */
    private static void execFlyCode2(String logicCode,
                                    FetchedValue fetchedValue,
                                    CompletionCallback<Map<String, Object>> completionCallback) throws Exception {
        // This may be null; fillInputParams passes null through unchanged, and the script then
        // receives a null body.
        Map<String,Object> postData = fetchedValue.getBizData();

        BizLogicModel bizLogicModel = BizLogic.INSTANCE.getBizLogicModelByLogicCode(logicCode);
        if (bizLogicModel == null) {
            throw new Exception("empty flycode");
        }
        String flyCodeString = bizLogicModel.getUiLogicScript();
        if (TextUtils.isEmpty(flyCodeString)) {
            throw  new Exception("empty flycode");
        }
        // The parameters are prepared before the thread starts, so the background task only reads
        // the finished map.
        Map<String,Object> inputParams =  fillInputParams(postData,bizLogicModel);

        // The script and the success or fail delivery both run off the calling thread. The lambda
        // returns null because the dispatcher's task type expects a value.
        Dispatcher.Companion.thread(()->{
            try {
                Map fuckMapp = flyCodeBizOperation2(bizLogicModel.getModelLogicName(), flyCodeString, inputParams);
                CompletionCallbackKt.mainThreadSuccessHandler(completionCallback, fuckMapp);
            } catch (Exception e) {
                ExceptionKt.printStackTraceAndLog(e);
                CompletionCallbackKt.mainThreadFailHandler(completionCallback,e);
                //处理结果，失败
            }
            return null;
        });
    }

    /**
     * Copies the top-level entries into a new map and completes values whose key has an input
     * model. Each nested map gets a "__metaname" set to its key, and each declared property
     * missing from the data is added as an empty string. Example: {"order": {"id": "7"}} with
     * properties id and amount becomes {"order": {"id": "7", "__metaname": "order", "amount":
     * ""}}.
     */
    private static Map<String,Object> fillInputParams(Map<String,Object> params,BizLogicModel bizLogicModel){
        if (bizLogicModel == null) {
            return params;
        }

        if (params == null) {
            return params;
        }

        // Nested maps are copied into new maps before changes are made, so the caller's data is
        // not modified.
        Map<String,Object> newPostData = new HashMap<String, Object>();
        for(Map.Entry<String,Object> ent: params.entrySet()){
            String key = ent.getKey();
            Object value = ent.getValue();
            InOutputModel inOutputModel = bizLogicModel.findInputModel(key);
            // Keys with no matching input model pass through with their original value.
            if (inOutputModel == null) {
                newPostData.put(key,value);
                continue;
            }
            // A key that has an input model but whose value is neither a Map nor a List is not put
            // into the result.
            if (value instanceof Map) {
                Map<String,Object> childMap = new HashMap<String, Object>();
                newPostData.put(key,childMap);
                childMap.putAll((Map) value);
                // This is set after putAll, so it replaces any "__metaname" already in the data.
                // It is set before the fill loop, so a property with that name is not blanked.
                childMap.put("__metaname",key);
                //把输入模型中定义但数据中缺少的字段以空值补上
                for(PropertyModel propertyModel:inOutputModel.getProperties()){
                    if (childMap.containsKey(propertyModel.getName())){
                        continue;
                    }
                    childMap.put(propertyModel.getName(),"");
                }
            } else if (value instanceof List) {
                List<Object> valueList = new ArrayList<>();
                newPostData.put(key,valueList);
                List<Object> valueSrc = (List<Object>) value;
                // Map elements get the same treatment as a single map value; any other element is
                // added to the new list unchanged.
                for(Object object:valueSrc){
                    if (object instanceof Map){
                        Map<String,Object> childMap = new HashMap<String, Object>();
                        childMap.putAll((Map) object);
                        childMap.put("__metaname",key);
                        valueList.add(childMap);
                        //把输入模型中定义但数据中缺少的字段以空值补上
                        for(PropertyModel propertyModel:inOutputModel.getProperties()){
                            if (childMap.containsKey(propertyModel.getName())){
                                continue;
                            }
                            childMap.put(propertyModel.getName(),"");
                        }
                    }else{
                        valueList.add(object);
                    }
                }
            }
        }
        return newPostData;
    }

    /**
     * Runs the script and returns its result when it is a Map. Any other result, including null,
     * becomes a new empty HashMap, so callers always get a map.
     */
    public static Map<String ,Object> flyCodeBizOperation2(String modelName, String flyCode, Map postBody) throws Exception {
        Object result = UIFlyCodeBizOperation.execFlyCode(modelName, flyCode, postBody);
        //数据原样返回，不进行处理
        if (result instanceof Map) {
            return (Map<String, Object>) result;
        }
        else {
            return new HashMap<>();
        }
    }

    /**
     * Everything below runs on a Dispatcher thread: the logic model lookup, the file upload
     * requests, and the business operation call, whose data map is passed to the success handler.
     */
    private static void execBizLogicServer2(BizTaskRequest request,
                                            String bizModelId,
                                            String bizLogicCode,
                                            FetchedValue fetchedValue,
                                            CompletionCallback<Map<String, Object>> completionCallback){
        Dispatcher.Companion.thread(() -> {
            try {
                BizLogicModel bizLogicModel = BizLogic.INSTANCE.getBizLogicModelByLogicCode(bizLogicCode);
                if (bizLogicModel == null) {
                    throw new Exception("没有找到对应的BizLogiModel:" + bizLogicCode);
                }
                // The model code comes from the logic model, not from bizModelId, and both are
                // sent with the operation.
                String bizModelCode = bizLogicModel.getModelCode();
                List<UploadFileInfo> uploadFileInfos = fetchedValue.getFileInfo();
                Map<String, Object> dyBizOperationPostData = fetchedValue.getBizData();

                //startUpload
                BizTaskRequest usedRequest;
                // A caller-supplied request is reused so the uploads and the operation share it.
                // Without one, a new BizTaskGroup is created just for this call.
                if (request != null) {
                    usedRequest = request;
                } else {
                    usedRequest = new BizTaskGroup();
                }
                //重新组装UploadFileInfo
                for (UploadFileInfo info : uploadFileInfos) {
                    // Builds a fresh UploadFileInfo from only the storage, date-time and file path
                    // of each fetched info.
                    UploadFileInfo realUploadFileInfo = new UploadFileInfo(info.getStorage(), info.getDateTime(), info.getFilePath());
                    OSSStorageTaskService.INSTANCE.uploadFile(usedRequest, realUploadFileInfo);
                }
                //dyBizOperation
                CompletionCallbackKt.mainThreadSuccessHandler(completionCallback, (Map<String, Object>) DyBizAPIRequest.INSTANCE.dyBizOperation(
                        usedRequest,
                        bizModelId,
                        bizModelCode,
                        bizLogicCode,
                        dyBizOperationPostData).dataAsMap());
            } catch (Exception e) {
                // Catches a missing logic model, a null file list from the for-each loop, and any
                // failure from the uploads or the operation call alike.
                ExceptionKt.printStackTraceAndLog(e);
                CompletionCallbackKt.mainThreadFailHandler(completionCallback,e);
                //处理结果，失败
            }
            return null;
        });
    }
}
