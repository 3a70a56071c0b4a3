/*
 * Runs business-logic calls for one form, bound at construction to a task request, a form ID and
 * an optional trace parameter. The public entry points pick a path from the request or submit
 * method type: a local path that runs the logic's fly-code script, a server path that uploads
 * attached files and then calls the dynamic business API, a queue path that hands the data to
 * SendQueueService, or a chain of two of these. Each of these paths reports through the given
 * CompletionCallback, with a result map on success or the exception on failure. When traceParam is
 * present, each path opens a SpanProbe that records its inputs and status and is ended in a
 * finally block.
 */
package com.ixrenix.apaas.engine.bizuiengine.modelactor;

import android.text.TextUtils;

import com.ixrenix.apaas.engine.bizuiengine.FetchedValue;
import com.ixrenix.apaas.engine.persistence.BizLogic;
import com.ixrenix.apaas.engine.persistence.bizlogic.BizLogicModel;
import com.ixrenix.apaas.engine.persistence.bizlogic.InOutputModel;
import com.ixrenix.apaas.engine.persistence.bizlogic.PropertyModel;
import com.ixrenix.apaas.engine.uiflycode.EscapeThread;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeBizOperation;
import com.ixrenix.apaas.service.business.DyBizAPIRequest;
import com.ixrenix.apaas.service.sendqueue.SendQueueService;
import com.ixrenix.apaas.servicese.biztask.BizTaskRequest;
import com.ixrenix.apaas.servicese.flyeye.extension.ExceptionKt;
import com.ixrenix.apaas.servicese.flyeye.extension.SpanProbeKt;
import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe;
import com.ixrenix.apaas.servicese.flyeye.probe.StatusCode;
import com.ixrenix.apaas.servicese.flyeye.probe.TraceParam;
import com.ixrenix.apaas.servicese.storageservice.OSSStorageTaskService;
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo;
import com.ixrenix.apaas.utils.CompletionCallback;
import com.ixrenix.apaas.utils.CompletionCallbackKt;
import com.ixrenix.apaas.utils.Dispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class BizModelActor {

    private final String TAG = "BizModelActor";
    private final BizTaskRequest taskRequest;
    private final String formID;

    /**
     * A null value turns tracing off: getSpan then returns null and every path skips its span
     * calls.
     */
    private final TraceParam traceParam;

    public BizModelActor(BizTaskRequest taskRequest, String formID, TraceParam traceParam) {
        this.taskRequest = taskRequest;
        this.formID = formID;
        this.traceParam = traceParam;
    }

    private SpanProbe getSpan(String operationName) {
        if (traceParam == null) return null;
        // A fresh SpanProbe is made per call, so chained steps such as server-then-local each open
        // their own span.
        return new SpanProbe(operationName, traceParam);
    }

    /**
     * 请求
     *
     * @param modelLogicCode
     * @param meteParams
     * @param requestMethod
     */
    public void execBizRequest2(String modelLogicCode, FetchedValue meteParams, RequestMethod requestMethod, CompletionCallback<Map<String, Object>> completion) {
        // Type 2 runs locally and type 1 goes to the server; these codes differ from
        // SubmitMethod's, where local is 0.
        if (requestMethod.getType() == 2) { // 本地
            execBizLogicLocal2(modelLogicCode, meteParams, completion);
        } else if (requestMethod.getType() == 1) { // 服务端
            execBizLogicServer2(modelLogicCode, meteParams, completion);
        }
    }

    /**
     * A server-only lookup that, unlike the other paths, takes the model code from the caller
     * instead of resolving it from the logic code.
     */
    public void execBizGetRequest2(FetchedValue meteParams, String modelCode, String modelLogicCode, CompletionCallback<Map<String, Object>> completion) {
        execBizGetServer(meteParams, modelCode, modelLogicCode, completion);
    }

    /**
     * 提交
     *
     * @param modelLogicCode
     * @param submitMethod
     */
    public void execBizSubmit2(String modelLogicCode, String label, SubmitMethod submitMethod, FetchedValue meteParams, CompletionCallback<Map<String, Object>> completion) {
        // The submit type selects one path or a chain of two; in a chain the second step starts
        // only after the first succeeds and gets the same meteParams, while a failure in the first
        // step goes straight to completion.
        switch (submitMethod.getType()) {
            case 0: //本地请求
                execBizLogicLocal2(modelLogicCode, meteParams, completion);
                break;
            case 1: //服务端单独请求
                execBizLogicServer2(modelLogicCode, meteParams, completion);
                break;
            case 2: // 队列单独请求
                execSingleSubmitByQueue2(modelLogicCode, label, meteParams, completion);
                break;
            case 3: // 先服务端请求, 再本地请求
                // Type 3 discards the server response; completion receives the local script's
                // result map.
                execBizLogicServer2(modelLogicCode, meteParams, new CompletionCallback<Map<String, Object>>() {
                    @Override
                    public void successHandler(Map<String, Object> result) {

                        execBizLogicLocal2(modelLogicCode, meteParams, completion);

                    }

                    @Override
                    public void failHandler(Exception exception) {
                        CompletionCallbackKt.mainThreadFailHandler(completion, exception);
                    }
                });
                break;
            case 4: // 先本地请求, 再加入队列
                // Type 4 ends with the queue path, so completion receives its empty map, not the
                // local result.
                execBizLogicLocal2(modelLogicCode, meteParams, new CompletionCallback<Map<String, Object>>() {
                    @Override
                    public void successHandler(Map<String, Object> result) {
                        execSingleSubmitByQueue2(modelLogicCode, label, meteParams, completion);
                    }

                    @Override
                    public void failHandler(Exception exception) {
                        CompletionCallbackKt.mainThreadFailHandler(completion, exception);
                    }
                });
                break;
        }
    }

    /**
     * 队列执行无返回提交
     */
    private void execSingleSubmitByQueue2(String modelLogicCode, String label, FetchedValue meteParams, CompletionCallback<Map<String, Object>> completion) {

        // The work is only enqueued and reported as success with an empty map, so completion never
        // sees a server response; the files go to the queue with the data instead of being
        // uploaded here.
        Dispatcher.Companion.thread(() -> {
            SpanProbe span = getSpan("execSingleSubmitByQueue");
            // The span is pushed as thread-local for code called inside this lambda, and the
            // finally block pops it again before ending it, pairing every push with a pop on the
            // same thread.
            if (span != null) SpanProbeKt.pushThreadLocal(span);
            try {
                BizLogic bizLogic = BizLogic.INSTANCE;
                BizLogicModel model = bizLogic.getBizLogicModelByLogicCode(modelLogicCode);
                // An unknown logic code throws into the catch block below, so the error reaches
                // completion and not the caller.
                if (model == null)
                    throw new Exception(String.format("未能找到对应的业务逻辑接口:%s", modelLogicCode));
                String localModelCode = model.getModelCode();
                List<UploadFileInfo> fileInfo = meteParams.getFileInfo();
                Map<String, Object> bizData = meteParams.getBizData();

                if (span != null) {
                    span.setAttribute("modelcode", localModelCode);
                    span.setAttribute("modellogiccode", modelLogicCode);
                    span.setAttribute("bizdata", bizData);
                    // File infos are converted with toMap only for the span attribute; the
                    // original list is what gets queued.
                    ArrayList<Object> fileinfos = new ArrayList<>();
                    for (UploadFileInfo fileInfo1 : fileInfo) {
                        fileinfos.add(fileInfo1.toMap());
                    }
                    span.setAttribute("fileinfo", fileinfos);
                }

                SendQueueService.INSTANCE.addTask(label, localModelCode, modelLogicCode, bizData, fileInfo);
                if (span != null) span.setStatus(StatusCode.OK);
                CompletionCallbackKt.mainThreadSuccessHandler(completion, new HashMap<>());
            } catch (Exception e) {
                if (span != null)
                    SpanProbeKt.printStackTraceAndLog(span, e);
                else ExceptionKt.printStackTraceAndLog(e);
                // Every exception is logged, through the span when there is one, and then handed
                // to completion as the failure.
                CompletionCallbackKt.mainThreadFailHandler(completion, e);
            } finally {
                if (span != null) {
                    SpanProbeKt.popThreadLocal(span);
                    span.end();
                }
            }
            // The lambda's return value carries nothing; the outcome travels only through
            // completion.
            return null;
        });
    }

    /**
     * 远程请求
     *
     * @param modelLogicCode
     * @param meteParams
     */
    private void execBizLogicServer2(String modelLogicCode, FetchedValue meteParams, CompletionCallback<Map<String, Object>> completion) {

        Dispatcher.Companion.thread(() -> {
            SpanProbe span = getSpan("execBizLogicServer");
            if (span != null) SpanProbeKt.pushThreadLocal(span);
            try {
                BizLogic bizLogic = BizLogic.INSTANCE;
                BizLogicModel model = bizLogic.getBizLogicModelByLogicCode(modelLogicCode);
                if (model == null)
                    throw new Exception(String.format("未能找到对应的业务逻辑接口:%s", modelLogicCode));
                String localModelCode = model.getModelCode();
                List<UploadFileInfo> fileInfo = meteParams.getFileInfo();
                Map<String, Object> bizData = meteParams.getBizData();
                if (span != null) {
                    span.setAttribute("modelcode", localModelCode);
                    span.setAttribute("modellogiccode", modelLogicCode);
                    span.setAttribute("bizdata", bizData);
                    ArrayList<Object> fileinfos = new ArrayList<>();
                    for (UploadFileInfo fileInfo1 : fileInfo) {
                        fileinfos.add(fileInfo1.toMap());
                    }
                    span.setAttribute("fileinfo", fileinfos);
                }

                // Each file is uploaded before the API call, rebuilt as a new UploadFileInfo from
                // its storage, date-time and path only; if an upload throws, the catch block
                // reports failure and the API call is never made.
                for (UploadFileInfo metaFile : fileInfo) {
                    UploadFileInfo logicFile = new UploadFileInfo(metaFile.getStorage(), metaFile.getDateTime(), metaFile.getFilePath());
                    OSSStorageTaskService.INSTANCE.uploadFile(taskRequest, logicFile);
                }
                // The raw Map from dataAsMap is passed on as the success result without
                // conversion.
                Map response = DyBizAPIRequest.INSTANCE.dyBizOperation(taskRequest, formID, localModelCode, modelLogicCode, bizData).dataAsMap();
                if (span != null) span.setStatus(StatusCode.OK);
                CompletionCallbackKt.mainThreadSuccessHandler(completion, response);
            } catch (Exception e) {
                if (span != null)
                    SpanProbeKt.printStackTraceAndLog(span, e);
                else ExceptionKt.printStackTraceAndLog(e);
                CompletionCallbackKt.mainThreadFailHandler(completion, e);
            } finally {
                if (span != null) {
                    SpanProbeKt.popThreadLocal(span);
                    span.end();
                }
            }
            return null;
        });
    }

    /**
     * 本地请求
     *
     * @param modelLogicCode
     * @param meteParams
     */
    private void execBizLogicLocal2(String modelLogicCode, FetchedValue meteParams, CompletionCallback<Map<String, Object>> completion) {
        // Unlike the other paths, this span is never pushed or popped as thread-local; it is only
        // ended inside the lambda.
        SpanProbe span = getSpan("execBizLogicLocal");
        try {
            // The script runs through EscapeThread.Companion.run with traceParam; errors inside
            // the lambda are reported by its own catch, while the outer catch covers failures
            // thrown by run itself.
            EscapeThread.Companion.run(traceParam, () -> {
                try {
                    Map<String, Object> bizData = meteParams.getBizData();
                    //根据业务逻辑的code获取对应的script
                    BizLogic bizLogic = BizLogic.INSTANCE;
                    BizLogicModel model = bizLogic.getBizLogicModelByLogicCode(modelLogicCode);
                    if (model == null)
                        throw new Exception(String.format("未能找到对应的业务逻辑接口:%s", modelLogicCode));
                    String script = model.getUiLogicScript();
                    // A logic whose UI script is null or empty fails before any input mapping
                    // takes place.
                    if (TextUtils.isEmpty(script))
                        throw new Exception(String.format("业务逻辑接口脚本为空:%s", modelLogicCode));

                    // Inputs are reshaped to the logic's declared input models before the script
                    // sees them, and the span records this reshaped map rather than the raw
                    // bizData.
                    Map<String, Object> onlyDataFields = fillInputParams(bizData, model);
                    if (span != null) {
                        span.setAttribute("modellogiccode", modelLogicCode);
                        span.setAttribute("bizdata", onlyDataFields);
                        span.setAttribute("script", script);
                        span.nextSpan();
                    }
                    //执行flycode脚本, 结果为Map时作为返回值
                    Map<String, Object> response = new HashMap<>();
                    Object result = UIFlyCodeBizOperation.execFlyCode(model.getModelLogicName(), script, onlyDataFields);
                    // A result that is not a Map, including null, leaves the empty map in place,
                    // so success always carries a map.
                    if (result instanceof Map) {
                        response = (Map<String, Object>) result;
                    }
                    if (span != null) span.setStatus(StatusCode.OK);
                    CompletionCallbackKt.mainThreadSuccessHandler(completion, response);
                } catch (Exception e) {
                    if (span != null)
                        SpanProbeKt.printStackTraceAndLog(span, e);
                    else ExceptionKt.printStackTraceAndLog(e);
                    CompletionCallbackKt.mainThreadFailHandler(completion, e);
                } finally {
                    if (span != null) {
                        span.end();
                    }
                }
                return null;
            });
        } catch (Exception exception) {
            if (span != null)
                SpanProbeKt.printStackTraceAndLog(span, exception);
            else ExceptionKt.printStackTraceAndLog(exception);
            CompletionCallbackKt.mainThreadFailHandler(completion, exception);
        }
    }

    /**
     * 过滤修改参数
     *
     * @param bizData
     * @param model
     * @return
     */
    private Map<String, Object> fillInputParams(Map<String, Object> bizData, BizLogicModel model) {
        // With a missing model or missing data the input map is returned as it is, which may be
        // null.
        if (model == null || bizData == null) return bizData;
        Map<String, Object> newData = new HashMap<>();
        for (Map.Entry<String, Object> value : bizData.entrySet()) {
            String key = value.getKey();
            Object data = value.getValue();
            // Keys without a declared input model pass through unchanged; declared keys are
            // rebuilt from the model's properties.
            InOutputModel inputModel = model.findInputModel(key);
            if (inputModel == null) {
                newData.put(key, data);
            } else {
                // A Map value keeps only the declared properties, with missing or null ones set to
                // an empty string, plus __metaname set to the key; for example {order:{id:1,x:2}}
                // with properties id and name becomes {order:{id:1,name:"",__metaname:"order"}}. A
                // declared key whose value is neither a Map nor a List gets no entry in newData.
                if (data instanceof Map) {
                    Map<String, Object> bizObjectData = new HashMap<>();
                    newData.put(key, bizObjectData);
                    for (PropertyModel property : inputModel.getProperties()) {
                        Object pData = ((Map<?, ?>) data).get(property.getName());
                        bizObjectData.put(property.getName(), Objects.requireNonNullElse(pData, ""));
                    }
                    bizObjectData.put("__metaname", key);
                } else if (data instanceof List) {
                    List<Object> list1 = new ArrayList<>();
                    newData.put(key, list1);
                    for (Object subData : (List) data) {
                        if (!(subData instanceof Map)) {
                            list1.add(subData);
                            continue;
                        }
                        Map<String, Object> bizObjectData = new HashMap<>();
                        for (PropertyModel property : inputModel.getProperties()) {
                            Object pData = ((Map<?, ?>) subData).get(property.getName());
                            bizObjectData.put(property.getName(), Objects.requireNonNullElse(pData, ""));
                        }
                        bizObjectData.put("__metaname", key);
                        list1.add(bizObjectData);
                    }
                }
            }
        }
        return newData;
    }

    // 远程请求
    private void execBizGetServer(FetchedValue meteParams, String modelCode, String modelLogicCode, CompletionCallback<Map<String, Object>> completion) {

        // Uses the same upload-then-call flow as execBizLogicServer2 but resolves no
        // BizLogicModel, so the span holds no model attributes and a missing logic code cannot
        // fail here.
        Dispatcher.Companion.thread(() -> {
            SpanProbe span = getSpan("execBizGetServer");
            if (span != null) SpanProbeKt.pushThreadLocal(span);
            try {
                List<UploadFileInfo> fileInfo = meteParams.getFileInfo();
                Map<String, Object> bizData = meteParams.getBizData();
                if (span != null) {
                    span.setAttribute("bizdata", bizData);
                    ArrayList<Object> fileinfos = new ArrayList<>();
                    for (UploadFileInfo fileInfo1 : fileInfo) {
                        fileinfos.add(fileInfo1.toMap());
                    }
                    span.setAttribute("fileinfo", fileinfos);
                }

                for (UploadFileInfo metaFile : fileInfo) {
                    UploadFileInfo logicFile = new UploadFileInfo(metaFile.getStorage(), metaFile.getDateTime(), metaFile.getFilePath());
                    OSSStorageTaskService.INSTANCE.uploadFile(taskRequest, logicFile);
                }
                // The response comes from dataRespMap of the GET operation, which also receives
                // modelLogicCode as its last argument.
                Map response = DyBizAPIRequest.INSTANCE.dyBizGetOperation(taskRequest, formID, modelCode, bizData, modelLogicCode).dataRespMap();
                if (span != null) span.setStatus(StatusCode.OK);
                CompletionCallbackKt.mainThreadSuccessHandler(completion, response);
            } catch (Exception e) {
                if (span != null)
                    SpanProbeKt.printStackTraceAndLog(span, e);
                else ExceptionKt.printStackTraceAndLog(e);
                CompletionCallbackKt.mainThreadFailHandler(completion, e);
            } finally {
                if (span != null) {
                    SpanProbeKt.popThreadLocal(span);
                    span.end();
                }
            }
            return null;
        });
    }


}
