/*
 * Maps each public method to one remote endpoint: it hands its argument as the body to the
 * inherited doHttpPostByJson, together with a fixed path under /api/ai, and returns that helper's
 * string unchanged. Every method takes the same Auth and contextPath first, so the caller's values
 * reach the helper on each call. This class declares no fields, so its methods can be called in
 * any order. Any exception from the helper propagates to the caller through the declared throws
 * Exception.
 */
package net.quarora.ai.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.ai.reqt.BizLogRequest;
import net.quarora.ai.reqt.FacePersonCardRequest;
import net.quarora.ai.reqt.IdCardCompareRequest;
import net.quarora.ai.reqt.ImageCompareRequest;
import net.quarora.ai.reqt.ImageCropCompareRequest;
import net.quarora.ai.reqt.ImageDetailRequest;
import net.quarora.ai.reqt.ImageMergeRequest;
import net.quarora.ai.reqt.ImageSimilarityCollectRequest;
import net.quarora.ai.reqt.ImageSimilarityRequest;
import net.quarora.ai.reqt.OcrRequest;
import net.quarora.ai.reqt.PlaceDetectRequest;
import net.quarora.ai.reqt.VideoRequest;
import net.quarora.ai.reqt.VideoResultRequest;

public class AiManagerPost extends AiManager{
    /**
     * Protected, so instances come only from this package or a subclass; nothing is initialised
     * here.
     */
    protected AiManagerPost(){
    }

    /**
     * Accepts any Object as the body, unlike most siblings that require a typed request, and posts
     * it to the task endpoint.
     */
    public String inputTask(Auth auth, String contextPath, Object body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/task/tasks");
    }

    /**
     * Shares the ImageMergeRequest body type with synMergeImage but targets mergeimage instead of
     * synMerge.
     */
    public String mergeImage(Auth auth, String contextPath, ImageMergeRequest body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/image/mergeimage");
    }

    /**
     * Takes an untyped Map, so key names and value types are not checked before the request is
     * made.
     */
    public String getImageMergeResult(Auth auth, String contextPath, Map body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/image/getmergeinfo");
    }

    /**
     * Sends a new empty HashMap as the body on each call, so the caller supplies only Auth and
     * contextPath.
     */
    public String getTenantResource(Auth auth, String contextPath) throws Exception {
        return doHttpPostByJson(auth, contextPath, new HashMap(), "/api/ai/tenant/resource/getTenantResource");
    }

    /**
     * Posts a raw Map; verifyFace and liveDetect follow the same untyped-body pattern.
     */
    public String faceIsExist(Auth auth, String contextPath, Map body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/thirdparty/face/isExist");
    }

    /**
     * addPerson and deletePerson take the same FacePersonCardRequest type and differ only in the
     * endpoint path.
     */
    public String addPerson(Auth auth, String contextPath, FacePersonCardRequest body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/thirdparty/face/createperson");
    }

    public String deletePerson(Auth auth, String contextPath, FacePersonCardRequest body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/thirdparty/face/delectperson");
    }

    /**
     * Uses IdCardCompareRequest as its body, the only method here taking that type.
     */
    public String firstFace(Auth auth, String contextPath, IdCardCompareRequest body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/thirdparty/face/firstface");
    }

    public String verifyFace(Auth auth, String contextPath, Map body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/thirdparty/face/verify");
    }

    public String liveDetect(Auth auth, String contextPath, Map body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/thirdparty/face/faveLive");
    }

    /**
     * OcrRequest is the body for this and many later OCR, blur and invoice calls, so a change to
     * that class affects all of them.
     */
    public String detectPriceTag(Auth auth, String contextPath, OcrRequest body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/thirdparty/ocr/bussiness/pricetag");
    }

    public String fakePhoto(Auth auth, String contextPath, OcrRequest body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/thirdparty/ocr/bussiness/fakephoto");
    }

    public String fastFakePhoto(Auth auth, String contextPath, OcrRequest body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/thirdparty/ocr/bussiness/fastfakephoto");
    }

    /**
     * The only method posting a List, each element an OcrRequest; an empty list is passed on as
     * given.
     */
    public String asyncFakePhoto(Auth auth, String contextPath, List<OcrRequest> body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/thirdparty/ocr/bussiness/asyncfakephoto");
    }

    /**
     * Like getTenantResource, sends a fresh empty HashMap rather than caller data.
     */
    public String fetchFakePhotoData(Auth auth, String contextPath) throws Exception {
        return doHttpPostByJson(auth, contextPath, new HashMap(), "/api/ai/thirdparty/ocr/bussiness/fetchfakephotodata");
    }

    /**
     * Typed as Map<String, Object>, unlike the raw Map parameters elsewhere in this class.
     */
    public String findFakePhotoData(Auth auth, String contextPath, Map<String, Object> body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/thirdparty/ocr/bussiness/findfakephotodata");
    }

    public String detectStoreHead(Auth auth, String contextPath, OcrRequest body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/thirdparty/ocr/bussiness/storehead");
    }

    /**
     * Takes a PlaceDetectRequest body; displayPlaceDetect further down posts a raw Map to a
     * different path instead.
     */
    public String placeDetect(Auth auth, String contextPath, PlaceDetectRequest body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/image/placedetect");
    }

    /**
     * Shelf, freezer and water-heap detection each come as a sync/async pair sharing
     * ImageDetailRequest; within a pair only the final path segment differs.
     */
    public String shelfSyncDetect(Auth auth, String contextPath, ImageDetailRequest body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/shelf/syncdetect");
    }

    public String shelfAsyncDetect(Auth auth, String contextPath, ImageDetailRequest body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/shelf/asyncdetect");
    }

    public String freezerSyncDetect(Auth auth, String contextPath, ImageDetailRequest body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/freezer/syncdetect");
    }

    public String freezerAsyncDetect(Auth auth, String contextPath, ImageDetailRequest body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/freezer/asyncdetect");
    }

    public String waterHeapSyncDetect(Auth auth, String contextPath, ImageDetailRequest body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/waterheap/syncdetect");
    }

    public String waterHeapAsyncDetect(Auth auth, String contextPath, ImageDetailRequest body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/waterheap/asyncdetect");
    }

    /**
     * findSkuResult and fetchAsyncSkuResult both post a raw Map to paths under /api/ai/task.
     */
    public String findSkuResult(Auth auth, String contextPath, Map body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/task/findskuresult");
    }

    public String fetchAsyncSkuResult(Auth auth, String contextPath, Map body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/task/fetchasyncskuresult");
    }

    /**
     * imageCompare and imageCompareUniversalVersion share ImageCompareRequest but post to
     * imagecompare and picturecheck respectively.
     */
    public String imageCompare(Auth auth, String contextPath, ImageCompareRequest body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/image/imagecompare");
    }

    public String blurDetect(Auth auth, String contextPath, OcrRequest body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/thirdparty/blur/blurDetect");
    }

    public String businessLicense(Auth auth, String contextPath, OcrRequest body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/thirdparty/ocr/bussiness/businesslicense");
    }

    /**
     * The three invoice methods share OcrRequest and the /api/ai/thirdparty/invoice prefix,
     * differing only in the last path segment.
     */
    public String invoicePlaceDetect(Auth auth, String contextPath, OcrRequest body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/thirdparty/invoice/placeDetect");
    }

    public String invoiceAuthenticity(Auth auth, String contextPath, OcrRequest body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/thirdparty/invoice/authenticityDetect");
    }

    public String invoiceOcr(Auth auth, String contextPath, OcrRequest body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/thirdparty/invoice/invoiceOcr");
    }

    public String mergePrediction(Auth auth, String contextPath, Map body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/image/mergePrediction");
    }

    public String displayPlaceDetect(Auth auth, String contextPath, Map body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/thirdparty/displayplacedetect");
    }

    /**
     * imageSimilarityCollect has its own request type; the initiate and find methods below share
     * ImageSimilarityRequest.
     */
    public String imageSimilarityCollect(Auth auth, String contextPath, ImageSimilarityCollectRequest body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/image/imagesimilarity/collect");
    }

    public String initiateImageSimilarityRequest(Auth auth, String contextPath, ImageSimilarityRequest body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/image/imagesimilarity/initiaterequest");
    }

    public String findImageSimilarityResult(Auth auth, String contextPath, ImageSimilarityRequest body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/image/imagesimilarity/findresult");
    }

    public String imageCompareUniversalVersion(Auth auth, String contextPath, ImageCompareRequest body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/image/picturecheck");
    }

    public String synMergeImage(Auth auth, String contextPath, ImageMergeRequest body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/image/synMerge");
    }

    public String storeHeadAccurateOcrDetect(Auth auth, String contextPath, OcrRequest body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/thirdparty/ocr/bussiness/accuratestorehead");
    }

    /**
     * Takes an ImageCropCompareRequest body and posts it to croppicturecheck rather than
     * picturecheck.
     */
    public String cropImageCompare(Auth auth, String contextPath, ImageCropCompareRequest body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/image/croppicturecheck");
    }

    /**
     * videoDetect posts a VideoRequest, while getVideoDetectResult uses the separate
     * VideoResultRequest type.
     */
    public String videoDetect(Auth auth, String contextPath, VideoRequest body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/image/video/skuDetect");
    }

    public String getVideoDetectResult(Auth auth, String contextPath, VideoResultRequest body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/image/video/getDetectResult");
    }

    /**
     * Posts a BizLogRequest to the bizlog insert path; the helper's return string is passed back
     * unchanged.
     */
    public String uploadBizLog(Auth auth, String contextPath, BizLogRequest body) throws Exception {
        return doHttpPostByJson(auth, contextPath, body, "/api/ai/bizlog/log/insert");
    }

}
