/*
 * Queue model for one dynamic form: it holds a SingleUnit, its JSON as the persisted content, an
 * id and a send time. The fresh constructors serialize the unit into content, while the restoring
 * one parses content back with Gson. sendMessage wraps the send in a FlyEye span, runs image
 * uploads and then the form submit under the shared taskGroup, and maps the result to TRUE, FALSE
 * or CANCEL. cancel() stops that group's tasks.
 */
package com.ixrenix.apaas.service.sendqueue.model;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.sendqueue.CommonUtil;
import com.ixrenix.apaas.sendqueue.ISendQueueModel;
import com.ixrenix.apaas.sendqueue.SendMessageResult;
import com.ixrenix.apaas.sendqueue.SendQueueException;
import com.ixrenix.apaas.service.sendqueue.internal.SendHelper;
import com.ixrenix.apaas.service.sendqueue.model.data.SingleUnit;
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup;
import com.ixrenix.apaas.servicese.exception.CancelException;
import com.ixrenix.apaas.servicese.flyeye.FlyEye;
import com.ixrenix.apaas.servicese.flyeye.extension.SpanProbeKt;
import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe;
import com.ixrenix.apaas.servicese.flyeye.probe.StatusCode;
import com.ixrenix.apaas.utils.ApplicationContext;

import java.util.Date;
import java.util.Map;

/**
 * 单个提交；
 *
 * 恢复时使用Gson恢复
 */
@Deprecated
public class SingleSubmitSQModel implements ISendQueueModel {
    private static final String TAG = SingleSubmitSQModel.class.getSimpleName();

    /**
     * Not persisted; restored models get a fresh, empty group.
     */
    private BizTaskGroup taskGroup = new BizTaskGroup();

    /**
     * 包含所有关于动态表单的相关信息
     */
    private SingleUnit singleUnit;

    private String id;

    private long sendTime;

    private String content;

    private String label;


    /**
     * Restores from a stored row. A null content leaves singleUnit null, which later calls
     * dereference.
     */
    public SingleSubmitSQModel(String id, long sendTime, String content) {
        this.singleUnit = new GsonBuilder().setPrettyPrinting().create().fromJson(content, SingleUnit.class);
        this.content = content;
        this.sendTime = sendTime;
        this.id = id;
    }


    public SingleSubmitSQModel(String id, SingleUnit singleUnit) {
        this.sendTime = new Date().getTime();
        this.id = id;
        this.singleUnit = singleUnit;
        // Keeps content in sync with the unit so the queue can persist and restore it.
        this.setContent(singleUnit.toJsonObject().toString());
    }


    public SingleSubmitSQModel(SingleUnit singleUnit) {
        // Uses the current millisecond as the id, so two models made in the same millisecond share
        // it.
        this("" + System.currentTimeMillis(),singleUnit);
    }



    @Override
    public String getRefrenceId() {
        return id;
    }

    @Override
    public void cancel() {
        taskGroup.cancelAll();
    }

    @Override
    public SendMessageResult sendMessage() {
        // The probe may be null, and every probe call below is guarded.
        SpanProbe probe = SpanProbeKt.makeThreadLocalSpan(FlyEye.INSTANCE,"sendMessage");
        try {
            Map param = singleUnit.getTraceParam();
            // Trace attributes are set, and the probe pushed onto the thread, only when the unit
            // carries trace params.
            if(param != null && probe != null) {
                SpanProbeKt.pushThreadLocal(probe);
                probe.setAttribute(param);
            }

            Context mContext = ApplicationContext.Companion.getContext();
            if(!CommonUtil.INSTANCE.isNetworkAvailable(mContext)) {
                // Unlike the package model, a missing network goes through the catch below, so it
                // is logged on the probe before FALSE is returned.
                throw new SendQueueException("网络不可用",null);
            }

            boolean result = sendData(singleUnit);
            if(result) {
                if(probe != null) {

                    probe.setStatus(StatusCode.OK);
                }
                return SendMessageResult.TRUE;
            } else {
                throw new SendQueueException("发送任务出现未知异常",null);
            }
        } catch (Exception e) {
            if(probe != null) {
                SpanProbeKt.printStackTraceAndLog(probe,e);
            }
            // Only CancelException maps to CANCEL; any other failure, including the two
            // SendQueueExceptions above, gives FALSE.
            if (e instanceof CancelException) {
                //CANCEL
                return SendMessageResult.CANCEL;
            } else {
                //FALSE
                return SendMessageResult.FALSE;
            }
        } finally {
            // Runs on every path, so the span is always ended once per sendMessage when a probe
            // exists.
            if(probe != null) {
                SpanProbeKt.popThreadLocal(probe);
                probe.end();

            }
        }
    }

    /**
     * 发送的核心方法
     */
    private boolean sendData(SingleUnit unit) throws Exception {
        JsonArray contentImages = unit.getContentImages();
        //成功返回true，失败返回false，抛出异常
        boolean isSucc = true;
        //如果有需要提交的图片
        if(contentImages != null && contentImages.size() > 0) {
            isSucc = SendHelper.sendImages(taskGroup,contentImages);
        }
        //图片提交成功时
        if(isSucc) {
            //表单内容提交
            JsonObject content = unit.getConcreteContent();
            String prefixModelCode = unit.getHeaderModelCode();
            String modelCode = unit.getHeaderLogicCode();
            // Arguments shift by one: "" fills the prefix slot, the header model code lands in
            // modelCode, and the header logic code lands in pageName.
            isSucc = SendHelper.sendSingleBiz(taskGroup,"",prefixModelCode,modelCode,content);
        }
        return isSucc;
    }



    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getContent() {
        return this.content;
    }

    @Override
    public String getLabel() {
        // Throws if the restoring constructor produced a null unit.
        return singleUnit.getTitle();
    }

    @Override
    public long getSendtime() {
        return this.sendTime;
    }
}
