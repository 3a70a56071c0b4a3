/*
 * Static helpers that push queued payloads to remote services under a caller's BizTaskRequest.
 * Images go through the storage service one by one. Form content goes through the dynamic business
 * API, either as one model operation or as a whole package. Each method returns true once its
 * calls finish, so failure shows up only as a thrown exception.
 */
package com.ixrenix.apaas.service.sendqueue.internal;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.service.business.DyBizAPIRequest;
import com.ixrenix.apaas.servicese.biztask.BizTaskRequest;
import com.ixrenix.apaas.servicese.storageservice.OSSStorageTaskService;
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo;

/**
 * 发送辅助器
 */
@Deprecated
public class SendHelper {


    public static boolean sendImages(BizTaskRequest group, JsonArray contentImages) throws Exception {
        int size = contentImages.size();
        // Uploads run in array order, and an exception stops the loop with earlier uploads already
        // done.
        for(int i = 0; i < size; i++) {
            JsonObject imageItem = contentImages.get(i).getAsJsonObject();
            UploadFileInfo info = new UploadFileInfo(imageItem);
            OSSStorageTaskService.INSTANCE.uploadFile(group, info);
        }
        return true;
    }

    public static boolean sendSingleBiz(BizTaskRequest group,String prefixModelCode ,String modelCode, String pageName, JsonObject content) throws Exception{
        // The parsed map is discarded, so only whether the call throws decides the outcome.
        DyBizAPIRequest.INSTANCE.dyBizOperation(group,prefixModelCode,modelCode, pageName,content).dataAsMap();
        return true;
    }

    public static boolean sendPackageBiz(BizTaskRequest group, JsonArray content) throws Exception {
        DyBizAPIRequest.INSTANCE.dyBizAllinOperation(group,content).dataAsMap();
        return true;
    }

}
