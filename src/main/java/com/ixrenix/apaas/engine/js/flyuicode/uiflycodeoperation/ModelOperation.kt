/*
 * Default implementations that resolve a business-logic definition by name and then act on it:
 * call the server, run its attached UI script, upload files and submit, or put a submission into a
 * send queue. Each method does its work inside a Dispatcher.thread block and reports through
 * mainThreadSuccessHandler or mainThreadFailHandler. Any exception, including a name that resolves
 * to nothing, is caught and passed to the callback as a failure. The two submit paths also rely on
 * formPage and taskRequest from the implementing type, and clear the page cache only after their
 * main step has succeeded.
 */
package com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation

import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.pagecache.PageCacheManager
import com.ixrenix.apaas.engine.persistence.BizLogic
import com.ixrenix.apaas.engine.persistence.bizlogic.BizLogicModel
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeBizOperation
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeOperation
import com.ixrenix.apaas.service.business.DyBizAPIRequest
import com.ixrenix.apaas.service.sendqueue.SendQueueService
import com.ixrenix.apaas.servicese.snoop.bizcontent.printStackTraceAndLog
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.mainThreadFailHandler
import com.ixrenix.apaas.utils.mainThreadSuccessHandler

/*** 业务数据模型相关操作*/
interface ModelOperation : BaseOperation, UIFlyCodeOperation {

    /***
     * 调用服务端业务逻辑接口，回调结果为 Map
     */
    override fun requestServer(
        name: String,
        input: MutableMap<String, *>,
        callback: CompletionCallback<MutableMap<String, *>>
    ) {
        // The lookup happens inside the block too, so an unknown name also reaches the caller as a
        // failure callback.
        Dispatcher.thread {
            try {
                val modelLogicModel: BizLogicModel? =
                    BizLogic.getBizLogicModelByName(name)
                if (modelLogicModel == null) {
                    // Throwing sends a missing model to the catch below instead of returning
                    // without calling the callback.
                    throw Exception("未能找到对应的业务逻辑接口")
                }
                // The server call is keyed by the model's modelCode and modelLogicCode, not by the
                // name passed in, and the caller's input is sent unchanged.
                val result = DyBizAPIRequest.dyBizOperation(
                    taskRequest, modelLogicModel.modelCode,
                    modelLogicModel.modelLogicCode, input
                ).dataAsMap()
                mainThreadSuccessHandler(callback, result)
            } catch (e: Exception) {
                e.printStackTrace()
                mainThreadFailHandler(callback, e)
            }
        }
    }

    /***
     * 运行业务逻辑绑定的UI层逻辑脚本
     */
    override fun runLogicScript(
        name: String, // 业务逻辑名称
        inObject: MutableMap<String, *>, // 脚本参数
        callback: CompletionCallback<Any> // UI层回调
    ) {
        Dispatcher.thread {
            try {
                val modelLogicModel: BizLogicModel? =
                    BizLogic.getBizLogicModelByName(name)
                // Success needs both a model and a non-null uiLogicScript. The return@thread skips
                // the throw, so the throw is reached only when one of them is missing.
                if (modelLogicModel != null) {
                    val script = modelLogicModel.uiLogicScript
                    if (script != null) {
                        val result = UIFlyCodeBizOperation.execFlyCode(name, script, inObject)
                        mainThreadSuccessHandler(callback, result)
                        return@thread
                    }
                }
                // The same message covers both an unknown name and a model with no script.
                throw Exception("没有找到名字为${name}的逻辑")
            } catch (e: Exception) {
                e.printStackTrace()
                mainThreadFailHandler(callback, e)
            }
        }
    }

    /***
     * 提交数据
     */
    override fun submitData(
        name: String,
        input: MutableMap<String, *>,
        filesInfos: Array<MutableMap<String, *>>?,
        callback: CompletionCallback<MutableMap<String, *>>
    ) {
        Dispatcher.thread {
            try {
                val modelLogicModel: BizLogicModel? =
                    BizLogic.getBizLogicModelByName(name)
                if (modelLogicModel == null) {
                    throw Exception("未能找到对应的业务逻辑接口")
                }
                // A null array skips uploading. Uploads run one by one before the server request,
                // so an exception from any upload stops the request from being sent.
                filesInfos?.let {
                    for (info in it) {
                        val uinfo = UploadFileInfo(info)
                        OSSStorageService.uploadFile(uinfo)
                    }
                }
                val result = DyBizAPIRequest.dyBizOperation(
                    taskRequest, modelLogicModel.modelCode,
                    modelLogicModel.modelLogicCode, input
                ).dataAsMap()

                //清除页面缓存
                formPage?.apply {
                    // The cache is cleared only when formPage is a FormPage2 and page caching is
                    // enabled. Because this comes after the request, a failed request leaves the
                    // cache in place.
                    if (this is FormPage2 && PageCacheManager.allPageCacheEnable()) PageCacheManager.deleteCache(
                        pageCacheKey.toTypedArray()
                    )
                }

                mainThreadSuccessHandler(callback, result)
            } catch (e: Exception) {
                // Unlike the two methods above, failures here also go through
                // printStackTraceAndLog.
                e.printStackTraceAndLog()
                mainThreadFailHandler(callback, e)
            }
        }
    }

    /***
     * 提交数据入队列
     */
    override fun submitQueueData(
        title: String,
        name: String,
        input: MutableMap<String, *>,
        filesInfos: Array<MutableMap<String, *>>?,
        callback: CompletionCallback<MutableMap<String, *>>
    ) {
        Dispatcher.thread {
            try {
                val modelLogicModel: BizLogicModel? =
                    BizLogic.getBizLogicModelByName(name)
                if (modelLogicModel == null) {
                    throw Exception("未能找到对应的业务逻辑接口")
                }
                // Files are only wrapped here, not uploaded. They are handed to SendQueueService
                // together with the model codes and input.
                val files = ArrayList<UploadFileInfo>()
                filesInfos?.let {
                    for (info in it) {
                        files.add(UploadFileInfo(info))
                    }
                }

                SendQueueService.addTask(
                    title,
                    modelLogicModel.modelCode,
                    modelLogicModel.modelLogicCode,
                    input,
                    files
                )

                //清除页面缓存
                formPage?.apply {
                    if (this is FormPage2 && PageCacheManager.allPageCacheEnable()) PageCacheManager.deleteCache(
                        pageCacheKey.toTypedArray()
                    )
                }

                // No server call is made here, so the success callback gets an empty map once the
                // task has been added.
                mainThreadSuccessHandler(callback, mapOf())
            } catch (e: Exception) {
                e.printStackTraceAndLog()
                mainThreadFailHandler(callback, e)
            }
        }
    }
}
