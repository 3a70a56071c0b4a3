/*
 * Sends HTTP calls to the engine service and returns the raw response string. Each helper builds a
 * full URL by joining a host with one of the relative path constants, then hands off to HttpUtil.
 * Every helper except doHttpLogin reads the host and credentials from the Auth singleton, and
 * those stay null until Auth.create has run. The GET helper computes a signature from the method,
 * host, path, a GMT timestamp and the parameters, and sends it with the request. The JSON POST
 * helpers send no signature; they pass the account values to HttpUtil, and doHttpPostNoHeader also
 * copies them into the body map.
 */
package com.ixrenix.enginesdk.http.common;

import com.ixrenix.enginesdk.utils.DateUtil;
import com.ixrenix.enginesdk.utils.SecurityUtil;
import com.ixrenix.enginesdk.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName BaseHttpManager
 * @Description 通用的HTTP请求管理类
 */
class BaseHttpManager {
    /**
     * These three values go into both the signature computation and the request in doHttpGet; the
     * POST helpers do not use them.
     */
    private static final String signatureVersion = "2";
    private static final String apiVersion = "1.0";
    private static final String signatureMethod = "HmacSHA256";

    //获取版本
    protected static final String SDK_LOGIN = "/api/ai/permissions/tenantAccount/tenantInfo";

    //login和Auth
    protected static final String LOGIN = "/api/ai/auth/login";
    /**
     * Every path here begins with "/", matching the host that Auth stores with its trailing slash
     * removed, so simple concatenation yields exactly one separator.
     */
    protected static final String ACCESS_KEY_LOGIN = "/api/ai/auth/accessKeyLogin";
    protected static final String AUTH_SERVTOKEN_URI = "/api/ai/auth/servToken";
    protected static final String GET_TENANT_RESOURCE_URI = "/api/ai/auth/resource/getTenantResource";
    protected static final String AUTH_SERV_TOKEN = "/api/ai/permissions/auth/servToken";

    // 云端货架相关URL
    protected static final String PLACE_DETECT_URI = "/api/ai/scene/storedetect";
    protected static final String DISPLAY_PLACEDETECT_URI = "/api/ai/scene/displaydetect";
    protected static final String ASYNC_PLACE_DETECT_URI = "/api/ai/scene/storeasyncdetect";// 异步货架陈列检测
    protected static final String ASYNC_MULTI_PLACE_DETECT_URI = "/api/ai/multiplace/asyncdetect";// 异步多图货架陈列检测
    protected static final String MULTI_PLACE_DETECT_URI = "/api/ai/multiplace/detect";// AI图像去重接口
    protected static final String FIND_MULTI_PLACE_RESULT_URI = "/api/ai/search/multiplace/findresult";//AI图像去重轮询接口
    protected static final String FETCH_MULTI_PLACE_RESULT_URI = "/api/ai/search/multiplace/fetchdata";// AI图像去重提取回调接口

    protected static final String LIVE_DETECT = "/api/ai/thirdparty/face/faveLive";
    protected static final String ADD_PERSON_URI = "/api/ai/thirdparty/face/createperson"; //人脸创建
    protected static final String VERIFY_FACE_URI = "/api/ai/thirdparty/face/verify"; //人脸验证
    protected static final String DELETE_PERSON_URI = "/api/ai/thirdparty/face/delectperson";  //人脸删除
    protected static final String ISEXIST_PERSON_URI = "/api/ai/thirdparty/face/isExist";   //人脸存在
    protected static final String FIRST_FACE_URI = "/api/ai/thirdparty/face/firstface"; //人脸digest


    //OCR识别
    protected static final String OCR_IDCARD_URI = "/api/ai/thirdparty/ocr/bussiness/idcard";   //身份证识别
    protected static final String OCR_BUSSINESSLICENSE_URI = "/api/ai/thirdparty/ocr/bussiness/businesslicense";  //营业执照识别
    protected static final String OCR_STOREHEAD_URI = "/api/ai/thirdparty/ocr/bussiness/storehead"; //门头照识别
    protected static final String ACCURATE_STOREHEAD_OCR_URI = "/api/ai/thirdparty/ocr/bussiness/accuratestorehead";  //门头精准照识别

    //发票相关
    protected static final String OCR_INVOICE_URI = "/api/ai/thirdparty/invoice/invoiceOcr";  //发票ORC识别
    protected static final String OCR_INVOICE_AUTHENTICITY_URI = "/api/ai/thirdparty/invoice/authenticityDetect";  //发票真伪识别
    protected static final String OCR_INVOICE_PLACEDETECT_URI="/api/ai/invoice/placedetect";//发票ai检测


    protected static final String OCR_FAKEPHOTO_URI = "/api/ai/imagequality/fakephoto"; //拍照翻拍检测
    protected static final String OCR_FASTFAKEPHOTO_URI = "/api/ai/imagequality/fastfakephoto"; //拍照翻拍检测
    protected static final String OCR_IMAGE_QUALITY_URI = "/api/ai/imagequality/qualitydetect"; //照片质量检测
    protected static final String OCR_BLUR_URI = "/api/ai/imagequality/blurdetect";//单图模糊检测
    protected static final String OCR_ASYNCFAKEPHOTO_URI = "/api/ai/imagequality/asyncfakephoto";  //异步拍照翻拍检测
    protected static final String OCR_FINDFAKEPHOTODATA_URI = "/api/ai/search/imagequality/findfakephotodata"; //拍照翻拍查询接口
    protected static final String OCR_FETCHFAKEPHOTODATA_URI = "/api/ai/search/imagequality/fetchfakephotodata";//拍照翻拍提取接口

    protected static final String IMAGE_MERGEIMAGE_URI = "/api/ai/merge/mergeimage";
    protected static final String IMAGE_MERGEIMAGE_OLD_URI = "/api/ai/image/mergeimage";    //图片检测老接口
    protected static final String IMAGE_COMPARE_URI = "/api/ai/compare/imagecompare"; //图片比对
    protected static final String IMAGE_COMPARE_UNIVERSAL_URI = "/api/ai/compare/picturecheck"; //统一图片比对
    protected static final String OCCLUDED_DETECT_URL = "/api/ai/imagequality/occludeddetect";  //遮挡目检测

    protected static final String OCR_PRICETAG_URI = "/api/ai/ocr/pricetag"; //价签OCR实时检测
    protected static final String GET_PRICE_TAG_RESULT_URI = "/api/ai/search/pricetag/getresult";   //获取价签ocr结果
    protected static final String CROP_IMAGE_COMPARE_URI = "/api/ai/compare/croppicturecheck"; //比对裁剪图算法对比
    protected static final String HEAP_AREA_DETECT = "/api/ai/heap/areadetect";
    //计费归档轮询
    protected static final String BILLSTAT_RESULT_URL="/api/ai/search/billStat/getResult";


    //获取货架SKU相关接口
    protected static final String SHELF_SYNC_DETECT_URI = "/api/ai/shelf/syncdetect";
    protected static final String FREEZER_SYNC_DETECT_URI = "/api/ai/freezer/syncdetect";
    protected static final String WATERHEAP_SYNC_DETECT_URI = "/api/ai/waterheap/syncdetect";

    protected static final String GET_SKURESULT_URI = "/api/ai/search/fetch/findskuresult";

    protected static final String SHELF_ASYNC_DETECT_URI = "/api/ai/shelf/asyncdetect";  //异步货架sku检测
    protected static final String FREEZER_ASYNC_DETECT_URI = "/api/ai/freezer/asyncdetect";   //异步冰柜sku检测
    protected static final String WATERHEAP_ASYNC_DETECT_URI = "/api/ai/waterheap/asyncdetect"; //异步水堆sku检测
    protected static final String FETCH_ASYNC_SKURESULT_URI = "/api/ai/search/fetch/fetchasyncskuresult";//异步轮询接口
    protected static final String GET_VIDEO_DETECT_RESULT_URI = "/api/ai/search/video/getresult";//视频检测轮询

    protected static final String MERGE_PREDICTION_URI = "/api/ai/merge/mergeprediction";    //图片检测新老接口

    //aigc接口
    protected static final String AIGC_SYNC_DETECT_URI = "/api/aigc/sync/copilot";    //aigc同步接口
    protected static final String AIGC_ASYNC_DETECT_URI = "/api/aigc/async/copilot";    //aigc异步接口
    protected static final String GET_AIGC_RESULT_URI = "/api/aigc/search/aigcCopilotResult"; //aigc轮询接口

    //在途通信log
    protected static final String UPLOAD_BIZLOG_URI="/api/ai/log/bizlog/insert";//业务日志

    //获取版本信息
    protected static final String INTERFACE_INFO = "/api/ai/manage/tenant/interfaceInfo";
    protected static final String CONFIG_INFO = "/api/ai/manage/tenant/sdk/configInfo";

    //上传log
    protected static final String UPLOAD_INFO = "/api/ai/monitor/sdk/receive/log";

    //图片相似度检测
    protected static final String IMAGESIMILARITY_INITIATE_REQUEST_URI = "/api/ai/similarity/initiaterequest";//初始化请求
    protected static final String IMAGESIMILARITY_COLLECT_URI="/api/ai/similarity/collect";    //图片相似度相似度后台采样
    protected static final String IMAGESIMILARITY_FIND_RESULT_URI = "/api/ai/search/similarity/findresult"; //图片相似度查询结果

    //查询检测结果获取融合信息轮询
    protected static final String IMAGE_GETMERGEINFO_URI = "/api/ai/search/merge/getmergeinfo";
    //查询检测结果提取融合信息接口
    protected static final String FETCH_MERGE_RESULT_URI = "/api/ai/search/merge/fetchmergeinfo";


    /**
     * get请求获取某一接口的返回结果
     *
     * @param map -接口需要的参数
     * @param url -接口url
     */
    public static String doHttpGet(Object map, String url) throws Exception {
        // The host and credentials are read fresh from Auth on each call, so a later Auth.create
        // affects every following request.
        String uri = Auth.getInstance().getHost();
        String account = Auth.getInstance().getAccount();
        String accountId = Auth.getInstance().getAccountId();
        String accessKey = Auth.getInstance().getAccessKey();
        // One timestamp is taken and passed to both the signature and the request, so the signed
        // date and the sent date are the same value.
        String gmtDate = DateUtil.gmtNow();
        // The map argument is cast to HashMap here and below, so any other Map type throws
        // ClassCastException before anything is sent.
        String signature = SecurityUtil.createSignature(accessKey, null, "GET", uri, url, gmtDate,
                signatureVersion, signatureMethod, (HashMap<String, String>) map);
        // The query URL is built from the host, path and the same parameter map that was signed,
        // so the signed values and the sent parameters match.
        String res = HttpUtil.requestHttpGet(StringUtil.changeGetUrlWithParam(uri, url, (HashMap<String, String>) map), apiVersion,
                account, accessKey, gmtDate, signature, signatureVersion, signatureMethod);
        return res;
    }

    /**
     * Post请求获取某一接口的返回结果（带头部）
     *
     * @param map -接口需要的参数
     * @param url -接口url
     */
    public static String doHttpPostByJson(Object map, String url) throws Exception {
        // This helper computes no signature; the credentials go to HttpUtil as separate arguments
        // alongside the body.
        String uri = Auth.getInstance().getHost();
        String account = Auth.getInstance().getAccount();
        String accountId = Auth.getInstance().getAccountId();
        String accessKey = Auth.getInstance().getAccessKey();
        // Joins the host and path, e.g. host "h" and OCR_PRICETAG_URI give
        // "h/api/ai/ocr/pricetag"; a null host throws NullPointerException here.
        StringBuffer httpUrl = new StringBuffer(uri).append(url);

        String res = HttpUtil.requestHttpPostByJson(httpUrl.toString(), account, accountId, accessKey, map);
        return res;
    }

    /**
     * Post请求获取某一接口的返回结果（不带头部）
     *
     * @param map -接口需要的参数
     * @param url -接口url
     */
    public static String doHttpPostNoHeader(Map map, String url) throws Exception {
        String uri = Auth.getInstance().getHost();
        String account = Auth.getInstance().getAccount();
        String accountId = Auth.getInstance().getAccountId();
        String accessKey = Auth.getInstance().getAccessKey();
        // Writes into the caller's map, replacing any existing accessKey, account or accountId
        // entries. The caller sees these keys afterwards, and an unmodifiable map throws
        // UnsupportedOperationException.
        map.put("accessKey", Auth.getInstance().getAccessKey());
        map.put("account", Auth.getInstance().getAccount());
        map.put("accountId", Auth.getInstance().getAccountId());

        StringBuffer httpUrl = new StringBuffer(uri).append(url);
        // The same credentials are sent twice: inside the body map and as the arguments to
        // HttpUtil.
        String res = HttpUtil.requestHttpPostByJson(httpUrl.toString(), account, accountId, accessKey, map);

        return res;
    }

    /**
     * Post请求获取某一接口的返回结果
     *
     * @param host -登录uri地址
     * @param bean -接口需要的参数封装成bean格式
     * @param url  -接口url
     */
    public static String doHttpLogin(String host, Object bean, String url) throws Exception {

        // The host comes from the caller rather than Auth, so a login can run before Auth.create.
        // Empty strings stand in for the account, id and key.
        StringBuffer httpUrl = new StringBuffer(host).append(url);
        String res = HttpUtil.requestHttpPostByJson(httpUrl.toString(), "", "", "", bean);
        return res;
    }
}
