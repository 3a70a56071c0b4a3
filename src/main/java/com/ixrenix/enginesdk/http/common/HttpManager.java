package com.ixrenix.enginesdk.http.common;

import com.ixrenix.enginesdk.http.reqt.BizLogRequest;
import com.ixrenix.enginesdk.http.reqt.FacePersonCardRequest;
import com.ixrenix.enginesdk.http.reqt.IdCardCompareRequest;
import com.ixrenix.enginesdk.http.reqt.ImageCompareRequest;
import com.ixrenix.enginesdk.http.reqt.ImageCropCompareRequest;
import com.ixrenix.enginesdk.http.reqt.ImageDetailRequest;
import com.ixrenix.enginesdk.http.reqt.ImageMergeRequest;
import com.ixrenix.enginesdk.http.reqt.ImageRequest;
import com.ixrenix.enginesdk.http.reqt.ImageSimilarityCollectRequest;
import com.ixrenix.enginesdk.http.reqt.ImageSimilarityRequest;
import com.ixrenix.enginesdk.http.reqt.OcrIdCardRequest;
import com.ixrenix.enginesdk.http.reqt.PlaceDetectRequest;
import com.ixrenix.enginesdk.http.reqt.PriceTagResultRequest;
import com.ixrenix.enginesdk.http.reqt.TenantBillStatRequest;
import com.ixrenix.enginesdk.http.reqt.VideoRequest;
import com.ixrenix.enginesdk.http.reqt.VideoResultRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * http请求
 *
 * @description: http请求
 */
public class HttpManager extends BaseHttpManager {

    /**
     * Protected rather than private, so subclasses and classes in this package can still create
     * instances; other callers use getInstance.
     */
    protected HttpManager() {

    }

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking. The field is not final, so code in this class that reassigns it changes the
     * instance every caller gets.
     */
    private static HttpManager INSTANCE = new HttpManager();

    /**
     * Every call returns the same shared object, so any state added to this class is shared by all
     * callers and threads.
     */
    public static HttpManager getInstance() {
        return INSTANCE;
    }

    /**
     * 获取sevToken
     *
     * @param auth 授权码实体
     * @return
     * @throws Exception
     */
    public String getServToken(Object auth) throws Exception {
        // This is the only GET in this class; every other call here is a POST.
        String data = doHttpGet(auth, "/api/ai/auth/servToken");
        return data;
    }

    /**
     * 上传日志信息
     *
     * @param requestParams
     * @return
     * @throws Exception
     */
    public String uploadInfo(Map requestParams) throws Exception {
        String data = doHttpPostByJson(requestParams, "/api/ai/monitor/sdk/receive/log");
        return data;
    }

    /**
     * sdk方式登录
     *
     * @param accountId
     * @param requestParams
     * @return
     * @throws Exception
     */
    public String sdkLogin(String accountId, Map requestParams) throws Exception {
        // SDK login goes through doHttpLogin with the account id, while AK login below uses the
        // plain JSON post. The two login paths are not interchangeable.
        return doHttpLogin(accountId, requestParams, "/api/ai/permissions/tenantAccount/tenantInfo");
    }

    /**
     * AK方式登录
     * /api/ai/auth/accessKeyLogin
     * Content-Type: application/json
     * Access-Key: {{AccessKey}}
     *
     * @param requestParams 上传的json对象
     * @return
     * @throws Exception
     */
    public String login(Map requestParams) throws Exception {
        String data = doHttpPostByJson(requestParams, "/api/ai/auth/accessKeyLogin");
        return data;
    }

    /**
     * 获取auth中servToken
     * servToken 登录时使用 赠送服务使用
     *
     * @return
     */
    public String getAuthServToken() throws Exception {
        // Posts an empty map, so this method adds no fields to the body.
        String data = doHttpPostByJson(new HashMap(), "/api/ai/permissions/auth/servToken");
        return data;
    }

    /**
     * 从服务器获取数据库配置参数
     *
     * @param map 参数
     * @return
     * @throws Exception
     */
    public String getConfigInfo(Map map) throws Exception {
        String data = doHttpPostByJson(map, "/api/ai/manage/tenant/sdk/configInfo");
        return data;
    }

    /**
     * 从服务器获取接口配置参数
     *
     * @param map
     * @return
     * @throws Exception
     */
    public String getInterfaceInfo(Map map) throws Exception {
        String data = doHttpPostByJson(map, "/api/ai/manage/tenant/interfaceInfo");
        return data;
    }

    /**
     * aigc 鉴伪同步接口
     *
     * @param map 上传字段
     * @return
     * @throws Exception
     */
    public String aigcSyncDetect(Map map) throws Exception {
        // The three aigc calls go through doHttpPostNoHeader, unlike every other call in this
        // class. Keep new aigc endpoints on that path and keep other endpoints off it.
        String data = doHttpPostNoHeader(map, "/api/aigc/sync/copilot");
        return data;
    }

    /**
     * aigc 鉴伪异步接口
     *
     * @param map 上传字段
     * @return
     * @throws Exception
     */
    public String aigcAsyncDetect(Map map) throws Exception {
        String data = doHttpPostNoHeader(map, "/api/aigc/async/copilot");
        return data;
    }

    /**
     * aigc 鉴伪接口获取结果
     *
     * @param map 上传字段
     * @return
     * @throws Exception
     */
    public String getAigcResult(Map map) throws Exception {
        String data = doHttpPostNoHeader(map, "/api/aigc/search/aigcCopilotResult");
        return data;
    }

    /**
     * mergeimage接口
     *
     * @param request mergeimage接口请求实体
     * @return
     * @throws Exception
     */
    public String mergeImage(ImageMergeRequest request) throws Exception {
        // Same path as the Map overload below. Change both together or the two entry points will
        // reach different services.
        String data = doHttpPostByJson(request, "/api/ai/image/mergeimage");
        return data;
    }

    /**
     * mergeimage接口
     *
     * @param map mergeimage接口请求实体
     * @return
     * @throws Exception
     */
    public String mergeImage(Map<String, Object> map) throws Exception {
        String data = doHttpPostByJson(map, "/api/ai/image/mergeimage");
        return data;
    }

    /**
     * 拼图服务v5版本
     *
     * @param request 拼图服务请求实体
     * @return
     * @throws Exception
     */
    public String mergeImageV5(ImageMergeRequest request) throws Exception {
        // V5 posts to /merge/mergeimage, not /image/mergeimage, so it reaches a different route
        // from the two mergeImage overloads.
        String data = doHttpPostByJson(request, "/api/ai/merge/mergeimage");
        return data;
    }

    /**
     * 获取拼图结果
     *
     * @param param 拼图结果请求
     * @throws Exception
     */
    public String getImageMergeResult(Map param) throws Exception {
        // getmergeinfo here and fetchmergeinfo in fetchMergeResult are two separate routes.
        String data = doHttpPostByJson(param, "/api/ai/search/merge/getmergeinfo");
        return data;
    }

    /**
     * 获取租户资源数据
     *
     * @param auth 认证
     * @param jsonParma json
     * @return
     * @throws Exception
     */
    public String getTenantResource(Auth auth, String jsonParma) throws Exception {
        final Map<String, Object> jsonParamMap = new HashMap<>();
        String data = doHttpPostByJson(jsonParamMap, "/api/ai/auth/resource/getTenantResource");
        return data;
    }

    public String faceIsExist(Map map) throws Exception {
        String data = doHttpPostByJson(map, "/api/ai/thirdparty/face/isExist");
        return data;
    }

    /**
     * 台账开卡
     *
     * @param request 请求实体
     * @return
     * @throws Exception
     */
    public String addPerson(FacePersonCardRequest request) throws Exception {
        String data = doHttpPostByJson(request, "/api/ai/thirdparty/face/createperson");
        return data;
    }

    /**
     * 台账注销
     *
     * @param request 请求实体
     * @return
     * @throws Exception
     */
    public String deletePerson(FacePersonCardRequest request) throws Exception {
        // Paths are sent exactly as written and must match the server route character for
        // character, including its spelling.
        String data = doHttpPostByJson(request, "/api/ai/thirdparty/face/delectperson");
        return data;
    }

    /**
     * 1比万
     *
     * @param request 1比万请求实体
     * @return
     * @throws Exception
     */
    public String firstFace(IdCardCompareRequest request) throws Exception {
        String data = doHttpPostByJson(request, "/api/ai/thirdparty/face/firstface");
        return data;
    }

    /**
     * 1比1
     *
     * @param requestParam 1比1请求实体
     * @return
     * @throws Exception
     */
    public String verifyFace(Map requestParam) throws Exception {
        String data = doHttpPostByJson(requestParam, "/api/ai/thirdparty/face/verify");
        return data;
    }

    /**
     * 人脸活体检测
     *
     * @param requestParam 上传的json 格式如：
     *                     {
     *                     "identityId": "xxxxxxxx",
     *                     "deviceBrand": "xiaomi",
     *                     "deviceModels": "xiaomi-mi6",
     *                     "netWork":"4g",
     *                     "marketName":"抖音",
     *                     "imageExt": ".jpg",
     *                     "imageBase64": "/9j/4AA..."
     *                     }
     * @return
     * @throws Exception
     */
    public String liveDetect(Map requestParam) throws Exception {
        // The path is sent as written and must match the server route exactly.
        String data = doHttpPostByJson(requestParam, "/api/ai/thirdparty/face/faveLive");
        return data;
    }

    /**
     * 价签检测
     *
     * @param imageRequest 价签检测请求实体
     * @return
     * @throws Exception
     */
    public String detectPriceTag(ImageRequest imageRequest) throws Exception {
        String data = doHttpPostByJson(imageRequest, "/api/ai/ocr/pricetag");
        return data;
    }

    /**
     * 翻拍识别
     */
    public String fakePhoto(ImageRequest imageRequest) throws Exception {
        String data = doHttpPostByJson(imageRequest, "/api/ai/imagequality/fakephoto");
        return data;
    }

    /**
     * 翻拍识别
     */
    public String fakePhoto(Map<String, Object> map) throws Exception {
        // Same endpoint as the ImageRequest overload above; keep both paths identical.
        String data = doHttpPostByJson(map, "/api/ai/imagequality/fakephoto");
        return data;
    }

    /**
     * 快速翻拍
     */
    public String fastFakePhoto(ImageRequest imageRequest) throws Exception {
        String data = doHttpPostByJson(imageRequest, "/api/ai/imagequality/fastfakephoto");
        return data;
    }

    /**
     * 异步翻拍
     */
    public String asyncFakePhoto(List<ImageRequest> fastFakeRequest) throws Exception {
        // The whole list goes out in one request rather than one call per image.
        String data = doHttpPostByJson(fastFakeRequest, "/api/ai/imagequality/asyncfakephoto");
        return data;
    }

    /**
     * 获取翻拍结果
     *
     */
    public String fetchFakePhotoData(Auth auth, String param) throws Exception {
        String data = doHttpPostByJson(param, "/api/ai/search/imagequality/fetchfakephotodata");
        return data;
    }

    /**
     * 获取翻拍结果
     *
     * @param map 参数
     * @return
     * @throws Exception
     */
    public String findFakePhotoData(Map<String, Object> map) throws Exception {
        String data = doHttpPostByJson(map, "/api/ai/search/imagequality/findfakephotodata");
        return data;
    }

    /**
     * 门头检测(返回结果图片)
     *
     * @param imageRequest 门头检测请求实体
     * @return
     * @throws Exception
     */
    public String detectStoreHead(ImageRequest imageRequest) throws Exception {
        // The route segment is spelled as written and must stay byte-for-byte equal to the server
        // route.
        String data = doHttpPostByJson(imageRequest, "/api/ai/thirdparty/ocr/bussiness/storehead");
        return data;
    }

    /**
     * 终端场所检测
     *
     * @param request 终端场所检测
     * @return
     * @throws Exception
     */
    public String placeDetect(PlaceDetectRequest request) throws Exception {
        String data = doHttpPostByJson(request, "/api/ai/scene/storedetect");
        return data;
    }

    /**
     * 终端场所检测
     *
     * @param map 请求实体
     * @return
     * @throws Exception
     */
    public String placeDetect(Map<String, Object> map) throws Exception {
        // Same endpoint as the PlaceDetectRequest overload; keep both paths identical.
        String data = doHttpPostByJson(map, "/api/ai/scene/storedetect");
        return data;
    }

    /**
     * 异步终端场所检测
     *
     * @param request 终端场所检测
     * @return
     * @throws Exception
     */
    public String asyncPlaceDetect(PlaceDetectRequest request) throws Exception {
        // The async route differs from the sync one only by "async". Swapping the two changes
        // whether results come back directly or must be fetched later.
        String data = doHttpPostByJson(request, "/api/ai/scene/storeasyncdetect");
        return data;
    }

    /**
     * 货架同步检测
     *
     * @param request 货架识别检测
     * @return
     * @throws Exception
     */
    public String shelfSyncDetect(ImageDetailRequest request) throws Exception {
        String data = doHttpPostByJson(request, "/api/ai/shelf/syncdetect");
        return data;
    }

    /**
     * 货架同步检测
     *
     * @param map 货架识别检测
     * @return
     * @throws Exception
     */
    public String shelfSyncDetect(Map<String,Object> map) throws Exception {
        // Same endpoint as the ImageDetailRequest overload; keep both paths identical.
        String data = doHttpPostByJson(map, "/api/ai/shelf/syncdetect");
        return data;
    }

    /**
     * 货架次时检测
     *
     * @param request 货架识别检测
     * @return
     * @throws Exception
     */
    public String shelfAsyncDetect(ImageDetailRequest request) throws Exception {
        // Async shelf detection posts to asyncdetect; the sync variant above posts to syncdetect.
        String data = doHttpPostByJson(request, "/api/ai/shelf/asyncdetect");
        return data;
    }

    /**
     * 冰柜同步检测
     *
     * @param request 货架识别检测
     * @return
     * @throws Exception
     */
    public String freezerSyncDetect(ImageDetailRequest request) throws Exception {
        String data = doHttpPostByJson(request, "/api/ai/freezer/syncdetect");
        return data;
    }

    /**
     * 冰柜异步检测
     *
     * @param request 货架识别检测
     * @return
     * @throws Exception
     */
    public String freezerAsyncDetect(ImageDetailRequest request) throws Exception {
        String data = doHttpPostByJson(request, "/api/ai/freezer/asyncdetect");
        return data;
    }

    /**
     * 陈列区域(水堆)同步检测
     *
     * @param request 货架识别检测
     * @return
     * @throws Exception
     */
    public String waterHeapSyncDetect(ImageDetailRequest request) throws Exception {
        String data = doHttpPostByJson(request, "/api/ai/waterheap/syncdetect");
        return data;
    }

    /**
     * 陈列区域(水堆)次时检测
     *
     * @param request 货架识别检测
     * @return
     * @throws Exception
     */
    public String waterHeapAsyncDetect(ImageDetailRequest request) throws Exception {
        String data = doHttpPostByJson(request, "/api/ai/waterheap/asyncdetect");
        return data;
    }

    /**
     * 获取同步检测的结果
     *
     * @param map 上传的json 格式如：
     *            {
     *            "requestId": "xxxxxxxx",   //请求id 由调用同步接口获取
     *            }
     * @return
     * @throws Exception
     */
    public String findSkuResult(Map map) throws Exception {
        // findskuresult serves results of sync calls; async results use fetchasyncskuresult below.
        // Sending a requestId to the wrong route targets a different result store.
        String data = doHttpPostByJson(map, "/api/ai/search/fetch/findskuresult");
        return data;
    }

    /**
     * 获取异步检测结果
     *
     * @param map 上传的json 格式如：
     * {
     * "requestId": "xxxxxxxx",   //请求id 由调用同步接口获取
     * "fetchData":true
     * }
     * @return
     * @throws Exception
     */
    public String fetchAsyncSkuResult(Map map) throws Exception {
        // Separate route from findskuresult, taking the extra fetchData flag shown above.
        String data = doHttpPostByJson(map, "/api/ai/search/fetch/fetchasyncskuresult");
        return data;
    }

    /**
     * 1v1图片比对
     *
     * @param param 上传的json 格式如：
     *              {
     *              "nbrImagePath": "xxxxxxxxxxxxxxxx",
     *              "dbImagePath": "xxxx",
     *              "context": "xxxx",  //1-门头 2-外观检查-后场，3-外观检查-前场
     *              "nbrSkuNos": []     //前场门店 后场与拍摄商品选择
     *              } 或者 {
     *              "nbrImageFile": "xxxxxxxxxxxxxxxx",
     *              "dbImageFile": "xxxx",
     *              "context": "xxxx"   //1-门头 2-外观检查-后场，3-外观检查-前场
     *              }
     *              dbImagePath和dbImageFile传一个,另一个传null即可
     *              只有nbrSkuNos 大于一,context=3 才是拼图对比
     * @return
     * @throws Exception
     */
    public String imageCompare(Map<String, Object> param) throws Exception {
        // Compare requests use three distinct routes: imagecompare here, picturecheck in
        // imageCompareUniversalVersion and croppicturecheck in cropImageCompare.
        String data = doHttpPostByJson(param, "/api/ai/compare/imagecompare");
        return data;
    }

    /**
     * 模糊度检测
     *
     * @param imageRequest 模糊检测请求实体
     * @return
     * @throws Exception
     */
    public String blurDetect(ImageRequest imageRequest) throws Exception {
        String data = doHttpPostByJson(imageRequest, "/api/ai/imagequality/blurdetect");
        return data;
    }

    /**
     * 模糊度检测
     *
     * @param map 模糊检测请求实体
     * @return
     * @throws Exception
     */
    public String blurDetect(Map<String, Object> map) throws Exception {
        // Same endpoint as the ImageRequest overload; keep both paths identical.
        String data = doHttpPostByJson(map, "/api/ai/imagequality/blurdetect");
        return data;
    }

    /**
     * 营业执照检测
     *
     * @param imageRequest 营业执照检测请求实体类
     * @return
     * @throws Exception
     */
    public String businessLicense(ImageRequest imageRequest) throws Exception {
        String data = doHttpPostByJson(imageRequest, "/api/ai/thirdparty/ocr/bussiness/businesslicense");
        return data;
    }

    /**
     * 发票-场所检测
     *
     * @param imageRequest 发票-场所检测
     * @return
     * @throws Exception
     */
    public String invoicePlaceDetect(ImageRequest imageRequest) throws Exception {
        String data = doHttpPostByJson(imageRequest, "/api/ai/invoice/placedetect");
        return data;
    }

    /**
     * 发票-真伪检测
     *
     * @param imageRequest 发票-真伪检测
     * @return
     * @throws Exception
     */
    public String invoiceAuthenticity(ImageRequest imageRequest) throws Exception {
        String data = doHttpPostByJson(imageRequest, "/api/ai/thirdparty/invoice/authenticityDetect");
        return data;
    }

    /**
     * 发票-ocr检测
     *
     * @param imageRequest 发票-OCR检测
     * @return
     * @throws Exception
     */
    public String invoiceOcr(ImageRequest imageRequest) throws Exception {
        String data = doHttpPostByJson(imageRequest, "/api/ai/thirdparty/invoice/invoiceOcr");
        return data;
    }

    /**
     * 注册物复核(请求合并预测)
     *
     * @param param 上传的json 格式如：
     *              {"paths": ["xxxxxxxx","xxxxxx","xxxxx"]}
     * @return
     */
    public String mergePrediction(Map param) throws Exception {
        String data = doHttpPostByJson(param, "/api/ai/merge/mergeprediction");
        return data;
    }

    /**
     * 动检贴
     *
     * @param param 上传的json 格式如：
     *              {
     *              "imagePath": "xxxxxxxxxxxxxxxx",
     *              }
     *              imagePath和imageFile传一个,另一个传null即可
     * @return
     * @throws Exception
     */
    public String displayPlaceDetect(Map param) throws Exception {
        String data = doHttpPostByJson(param, "/api/ai/scene/displaydetect");
        return data;
    }

    /**
     * 陈列区域堆头(堆头)同步检测
     *
     * @param param 上传的json 格式如：
     *              {
     *              "imageFile": "xxxxxxxxxxxxxxxx",    //base64
     *              "imagePath": "xxxxx",
     *              }
     *              imagePath传全路径
     *              如果imagePath传不为空，imageFile传null;反之亦同理
     * @return
     * @throws Exception
     */
    public String heapAreaDetect(Map param) throws Exception {
        String data = doHttpPostByJson(param, "/api/ai/heap/areadetect");
        return data;
    }

    /**
     * 图片相似度采集
     * {
     * "account": "",
     * "checkWithLocalDB": true,
     * "imageSimilarityCollectModelList": [
     * {
     * "accountId": "string",
     * "metaInfo": "string",
     * "similarityImageFile": "string",
     * "similarityImagePath": "string"
     * }
     * ],
     * "moduleId": 0,
     * "sceneId": "string",
     * "tenantId": "string"
     * }
     * @throws Exception
     */
    public String imageSimilarityCollect(ImageSimilarityCollectRequest request) throws Exception {
        String data = doHttpPostByJson(request, "/api/ai/similarity/collect");
        return data;
    }

    /**
     * 发起检测请求(异步)
     * {
     * "checkTypeName": "string",
     * "closeHistory": true,
     * "moduleId": 0,
     * "priorityLevel": 0,
     * "sceneId": "string",
     * "similarityInfoList": [
     * {
     * "accountId": "string",
     * "imageFile": "string",
     * "imagePath": "string"
     * }
     * ],
     * "taskId": "string",
     * "tenantId": "string"
     * }
     *
     * @throws Exception
     */
    public String initiateImageSimilarityRequest(ImageSimilarityRequest request) throws Exception {
        String data = doHttpPostByJson(request, "/api/ai/similarity/initiaterequest");
        return data;
    }

    /**
     * 获取图片相似度检测结果
     * @param request 图片相似度检测
     * @return 结果的json串
     * @throws Exception 异常
     */
    public String findImageSimilarityResult(ImageSimilarityRequest request) throws Exception {
        String data = doHttpPostByJson(request, "/api/ai/search/similarity/findresult");
        return data;
    }

    /**
     * 1v1图片比对通用版
     * @param request 图片对比请求
     * @return 返回接口的相似度结果
     * @throws Exception  http请求异常
     */
    public String imageCompareUniversalVersion(ImageCompareRequest request) throws Exception {
        String data = doHttpPostByJson(request, "/api/ai/compare/picturecheck");
        return data;
    }

    /**
     * 门头OCR精准检测(返回结果是ocr文字信息)
     *
     * @param imageRequest 门头检测请求实体
     * @return
     * @throws Exception
     */
    public String storeHeadAccurateOcrDetect(ImageRequest imageRequest) throws Exception {
        String data = doHttpPostByJson(imageRequest, "/api/ai/thirdparty/ocr/bussiness/accuratestorehead");
        return data;
    }

    /**
     * Crop comparison posts to croppicturecheck, separate from the picturecheck route used by the
     * universal compare.
     */
    public String cropImageCompare(ImageCropCompareRequest request) throws Exception {
        String data = doHttpPostByJson(request, "/api/ai/compare/croppicturecheck");
        return data;
    }

    /**
     * 视频检测请求(异步)
     */
    public String videoDetect(VideoRequest videoRequest) throws Exception {
        String data = doHttpPostByJson(videoRequest, "/api/ai/video/detect");
        return data;
    }

    /**
     * 视频检测请求(异步)
     */
    public String videoDetect(Map<String, Object> map) throws Exception {
        // Same endpoint as the VideoRequest overload; keep both paths identical.
        String data = doHttpPostByJson(map, "/api/ai/video/detect");
        return data;
    }

    /**
     * 视频检测结果
     */
    public String getVideoDetectResult(VideoResultRequest videoResultRequest) throws Exception {
        String data = doHttpPostByJson(videoResultRequest, "/api/ai/search/video/getresult");
        return data;
    }

    /**
     * 视频检测结果
     */
    public String getVideoDetectResult(Map<String, Object> map) throws Exception {
        // Same endpoint as the VideoResultRequest overload; keep both paths identical.
        String data = doHttpPostByJson(map, "/api/ai/search/video/getresult");
        return data;
    }

    /**
     * 上传业务日志
     */
    public String uploadBizLog(BizLogRequest bizLogRequest) throws Exception {
        String data = doHttpPostByJson(bizLogRequest, "/api/ai/log/bizlog/insert");
        return data;
    }

    /**
     * 身份证OCR检测
     *
     * @param idCardRequest 身份证OCR请求实体类
     * @return
     * @throws Exception
     */
    public String idCardOcr(OcrIdCardRequest idCardRequest) throws Exception {
        String data = doHttpPostByJson(idCardRequest, "/api/ai/thirdparty/ocr/bussiness/idcard");
        return data;
    }

    /**
     * 多场所url和图片提交
     *
     * @param param 多场所url的json参数
     */
    public String multiPlaceDetect(Map<String, Object> param) throws Exception {
        String data = doHttpPostByJson(param, "/api/ai/multiplace/detect");
        return data;
    }

    /**
     * 多场所检测请求(异步)
     *
     * @param request 图检请求
     */
    public String asyncMultiPlaceDetect(ImageDetailRequest request) throws Exception {
        String data = doHttpPostByJson(request, "/api/ai/multiplace/asyncdetect");
        return data;
    }

    /**
     * 获取价签结果
     *
     * @param request 获取结果请求
     * @return
     * @throws Exception
     */
    public String getPriceTagResult(PriceTagResultRequest request) throws Exception {
        String data = doHttpPostByJson(request, "/api/ai/search/pricetag/getresult");
        return data;
    }

    /**
     * 拼图检测请求结果获取
     */
    public String fetchMergeResult(Map map) throws Exception {
        // fetchmergeinfo is a different route from getmergeinfo used by getImageMergeResult.
        String data = doHttpPostByJson(map, "/api/ai/search/merge/fetchmergeinfo");
        return data;
    }

    /**
     * 获取数据
     */
    public String findMultiPlaceResult(Map map) throws Exception {
        // findresult and fetchdata are two separate multiplace result routes; choose by the route,
        // not by the method name.
        String data = doHttpPostByJson(map, "/api/ai/search/multiplace/findresult");
        return data;
    }

    /**
     * 获取数据
     */
    public String fetchMultiPlaceResult(Map map) throws Exception {
        String data = doHttpPostByJson(map, "/api/ai/search/multiplace/fetchdata");
        return data;
    }

    /**
     * 遮挡检测
     *
     * @param param 上传的json 格式如：
     *              {
     *              "bigCode": "string",
     *              "bigProjectName": "string",
     *              "checkItemName": "string",
     *              "closeHistory": true,
     *              "imageFile": "string",
     *              "imagePath": "string",
     *              "model": 0,
     *              "passRate": 0,
     *              "priorityLevel": 0,
     *              "region": "string",
     *              "sceneId": "string",
     *              "skuCode": "string",
     *              "tenantId": "string"
     *              } 或者 {
     *              "nbrImageFile": "xxxxxxxxxxxxxxxx",
     *              "dbImageFile": "xxxx",
     *              "context": "xxxx"
     *              }
     *              dbImagePath和dbImageFile传一个,另一个传null即可
     * @return
     * @throws Exception
     */
    public String occludedDetect(Map param) throws Exception {
        String data = doHttpPostByJson(param, "/api/ai/imagequality/occludeddetect");
        return data;
    }

    /**
     * 获取对账结果
     */
    public String getTenantBillStatResult(TenantBillStatRequest request) throws Exception {
        String data = doHttpPostByJson(request, "/api/ai/search/billStat/getResult");
        return data;
    }

}
