/*
 * Queue model for a form package: it holds a PackageUnit, that unit's JSON as the persisted
 * content, an id and a send time. A fresh model stamps id and time from the clock and serializes
 * the unit. The restoring constructor parses stored content back into a unit. sendMessage checks
 * the network, uploads any images, then submits the package content, and maps the outcome to TRUE,
 * FALSE or CANCEL. Every upload and submit runs under one taskGroup, which cancel() stops.
 */
package com.ixrenix.apaas.service.sendqueue.model;

import android.content.Context;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.ixrenix.apaas.sendqueue.CommonUtil;
import com.ixrenix.apaas.sendqueue.ISendQueueModel;
import com.ixrenix.apaas.sendqueue.SendMessageResult;
import com.ixrenix.apaas.service.sendqueue.internal.SendHelper;
import com.ixrenix.apaas.service.sendqueue.model.data.PackageUnit;
import com.ixrenix.apaas.servicese.biztask.BizTaskCancelException;
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup;
import com.ixrenix.apaas.servicese.flyeye.extension.ExceptionKt;
import com.ixrenix.apaas.utils.ApplicationContext;

import java.util.Date;

/**
 * 表单提交发送队列模型
 */
@Deprecated
public class PackageSubmitSQModel implements ISendQueueModel {


    private static final String TAG = PackageSubmitSQModel.class.getSimpleName();

    /**
     * Created per instance and never persisted, so a restored model starts with an empty group.
     */
    private BizTaskGroup taskGroup = new BizTaskGroup();

    private PackageUnit packageUnit;

    private String id;

    private long sendTime;

    private String contentString;

    public PackageSubmitSQModel(PackageUnit packageUnit) {
        this.sendTime = new Date().getTime();
        // Millisecond-based id, so two models made in the same millisecond share an id.
        this.id = "" + System.currentTimeMillis();
        this.packageUnit = packageUnit;
        // The stored content is the Gson form of the unit, which the restoring constructor parses
        // back.
        backupForRecovery(packageUnit.toJsonObject().toString());
    }

    /**
     * 此构造函数仅在内部使用
     */
    public PackageSubmitSQModel(String id, long sendTime, String content) {
        // Pretty printing affects only output, not parsing. A null content gives a null
        // packageUnit, and getLabel and sendMessage then dereference it.
        this.packageUnit = new GsonBuilder().setPrettyPrinting().create().fromJson(content, PackageUnit.class) ;
        this.contentString = content;
        this.sendTime = sendTime;
        this.id = id;
    }

    private void backupForRecovery(String content) {
        this.setContent(content);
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
        Context mContext = ApplicationContext.Companion.getContext();
        // Without a network, FALSE is returned before any upload starts.
        if(!CommonUtil.INSTANCE.isNetworkAvailable(mContext)) {
            return SendMessageResult.FALSE;
        }
        try {
            boolean result = sendData(packageUnit);
            if(result) {
                return SendMessageResult.TRUE;
            } else {
                throw new Exception("发送任务出现未知异常");
            }
        } catch (Exception e) {
            ExceptionKt.printStackTraceAndLog(e);
            // Only BizTaskCancelException maps to CANCEL. Every other exception, including the one
            // thrown above for a false result, maps to FALSE.
            if (e instanceof BizTaskCancelException) {
                //CANCEL
                return SendMessageResult.CANCEL;
            } else {
                //FALSE
                return SendMessageResult.FALSE;
            }
        }
    }

    /**
     * 发送核心方法
     */
    private boolean sendData(PackageUnit unit) throws Exception {
        JsonArray contentImages = unit.getContentImages();
        boolean result = true;
        // A null or empty image array skips uploading. Content is sent only after the image step
        // returns true.
        if (contentImages != null && contentImages.size() > 0) {
            result = SendHelper.sendImages(taskGroup, contentImages);
        }
        if (result) {
            JsonArray content = unit.getConcreteContent();
            // Logs the whole package content at debug level.
            Log.d(TAG, content.toString());
            result = SendHelper.sendPackageBiz(taskGroup, content);
        }
        return result;
    }

    @Override
    public void setContent(String content) {
        contentString = content;
    }

    @Override
    public String getContent() {
        return contentString;
    }

    @Override
    public String getLabel() {
        return packageUnit.getTitle();
    }

    @Override
    public long getSendtime() {
        return sendTime;
    }
}
