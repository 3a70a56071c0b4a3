/*
 * Static entry points for image-detection requests, each of which hands its arguments to a method
 * of the same name on the API class. The three skuDetect overloads choose an action path from the
 * picture type. Each first records the request in the OfflineQueue singleton through addDb and
 * then calls the matching API method with the same data. They differ only in whether options and
 * batchId are passed or replaced by null. Every other method forwards its arguments directly and
 * writes nothing to the queue.
 */
package net.dalrezo.aidetect;

import android.text.TextUtils;

import com.ixrenix.enginesdk.http.bean.Location;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalrezo.aidetect.interfaces.HttpRequestCallback;
import net.dalrezo.aidetect.offline.OfflineQueue;

public class BizRequest {

    /**
     * 货架/冰柜图像识别
     *
     * @param accessKey  接入资源标识用户提前到
     * @param pictureType 目前支持 shelf（货架） freezer （冰柜）
     * @param imageUrl   图片地址 分辨率要求
     * @param callback
     */
    public static void skuDetect(String accessKey, String pictureType, String imageUrl,
                                 String userAccountCode,
                                 HttpRequestCallback<String> callback) {

        // Switching on a String throws NullPointerException when pictureType is null. Matching is
        // case-sensitive. A type outside the listed cases matches no branch, so nothing is queued,
        // no API call is made and the callback is not passed on.
        String type = pictureType;
        switch (type) {
            // There is no break here, so "shelf" runs the "mainShelf" branch. "endFrameShelf" and
            // "secondDisplay" below run the same two calls, so all four types use the shelfDetect
            // path.
            case "shelf":
                // 货架识别
            case "mainShelf":
                // Queuing comes before the API call, so the record is already inserted when the
                // request starts. This overload passes null for both options and batchId, so the
                // record holds only type, imageURL and identityId.
                addDb("shelfDetect", pictureType, imageUrl, userAccountCode, null, null);
                API.shelfDetect(accessKey, pictureType, imageUrl,
                        userAccountCode, null, null, callback);

                break;
            case "endFrameShelf":
                addDb("shelfDetect", pictureType, imageUrl, userAccountCode, null, null);
                API.shelfDetect(accessKey, pictureType, imageUrl,
                        userAccountCode, null, null, callback);
                break;

            case "secondDisplay":
                addDb("shelfDetect", pictureType, imageUrl, userAccountCode, null, null);
                API.shelfDetect(accessKey, pictureType, imageUrl,
                        userAccountCode, null, null, callback);
                break;


            // 冰柜识别 和货架一样
            case "freezer":
                // Freezer pictures use the "freezerDetect" action path and API.freezerDetect,
                // while the picture type itself is still passed through unchanged.
                addDb("freezerDetect", pictureType, imageUrl, userAccountCode, null, null);
                API.freezerDetect(accessKey, pictureType, imageUrl,
                        userAccountCode, null, null, callback);

                break;
            // The case label is the all-lower-case "waterheap", while the action path is
            // "waterHeapDetect", so callers must send the lower-case form.
            case "waterheap":
                addDb("waterHeapDetect", pictureType, imageUrl, userAccountCode, null, null);
                API.waterHeapDetect(accessKey, pictureType, imageUrl,
                        userAccountCode, null, null, callback);
                break;
        }

    }

    /**
     * Builds the record that is inserted into the offline queue under actionPath. type, imageURL
     * and identityId are always put, even when null. options is added only when it is non-null,
     * and batchId only when TextUtils.isEmpty reports it as neither null nor empty. Example:
     * skuDetect(key, "freezer", url, "u1", cb) leads to addDb("freezerDetect", "freezer", url,
     * "u1", null, null), which inserts {type=freezer, imageURL=url, identityId=u1}.
     */
    private static void addDb(String actionPath, String type, String imageUrl, String userAccountCode,
                              Map<String, Object> options, String batchId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("type", type);
        map.put("imageURL", imageUrl);
        map.put("identityId", userAccountCode);
        if (options != null)
            map.put("options", options);
        if (!TextUtils.isEmpty(batchId))
            map.put("batchId", batchId);
        OfflineQueue.getInstance().insertData(actionPath,
                1, map);

    }


    /**
     * 货架/冰柜图像识别
     *
     * @param accessKey  接入资源标识用户提前到
     * @param pictureType 目前支持 shelf（货架） freezer （冰柜）
     * @param imageUrl   图片地址 分辨率要求
     * @param callback
     */
    public static void skuDetect(String accessKey, String pictureType, String imageUrl,
                                 String userAccountCode,
                                 Map<String, Object> options,
                                 HttpRequestCallback<String> callback) {
        // Same routing as the first overload, except that options reach both the queue record and
        // the API call. batchId is still null, so the record never gets a batchId key.
        String type = pictureType;
        switch (type) {
            case "shelf":
                // 货架识别
            case "mainShelf":
                addDb("shelfDetect", pictureType, imageUrl, userAccountCode, options, null);
                API.shelfDetect(accessKey, pictureType, imageUrl,
                        userAccountCode, null, options, callback);
                break;
            case "endFrameShelf":
                addDb("shelfDetect", pictureType, imageUrl, userAccountCode, options, null);
                API.shelfDetect(accessKey, pictureType, imageUrl,
                        userAccountCode, null, options, callback);
                break;
            case "secondDisplay":
                addDb("shelfDetect", pictureType, imageUrl, userAccountCode, options, null);
                API.shelfDetect(accessKey, pictureType, imageUrl,
                        userAccountCode, null, options, callback);
                break;


            // 冰柜识别 和货架一样
            case "freezer":
                addDb("freezerDetect", pictureType, imageUrl, userAccountCode, options, null);
                API.freezerDetect(accessKey, pictureType, imageUrl,
                        userAccountCode, null, options, callback);
                break;
            case "waterheap":
                addDb("waterHeapDetect", pictureType, imageUrl, userAccountCode, options, null);
                API.waterHeapDetect(accessKey, pictureType, imageUrl,
                        userAccountCode, null, options, callback);
                break;

        }

    }

    public static void skuDetect(String accessKey, String pictureType, String imageUrl, String userAccountCode,
                                 String batchId, Map<String, Object> options,
                                 HttpRequestCallback<String> callback) {
        // Full form of skuDetect, where both batchId and options go to the queue record and to the
        // request. An empty batchId is left out of the record by addDb but is still passed as is
        // to the API method.
        String type = pictureType;
        switch (type) {
            case "shelf":
                // 货架识别
            case "mainShelf":
                addDb("shelfDetect", pictureType, imageUrl, userAccountCode, options, batchId);
                API.shelfDetect(accessKey, pictureType, imageUrl,
                        userAccountCode, batchId, options, callback);

                break;
            case "endFrameShelf":
                addDb("shelfDetect", pictureType, imageUrl, userAccountCode, options, batchId);
                API.shelfDetect(accessKey, pictureType, imageUrl,
                        userAccountCode, batchId, options, callback);
                break;

            case "secondDisplay":
                addDb("shelfDetect", pictureType, imageUrl, userAccountCode, options, batchId);
                API.shelfDetect(accessKey, pictureType, imageUrl,
                        userAccountCode, batchId, options, callback);
                break;


            // 冰柜识别 和货架一样
            case "freezer":
                addDb("freezerDetect", pictureType, imageUrl, userAccountCode, options, batchId);
                API.freezerDetect(accessKey, pictureType, imageUrl,
                        userAccountCode, batchId, options, callback);

                break;
            case "waterheap":
                addDb("waterHeapDetect", pictureType, imageUrl, userAccountCode, options, batchId);
                API.waterHeapDetect(accessKey, pictureType, imageUrl,
                        userAccountCode, batchId, options, callback);
                break;
        }

    }

    /**
     * 结果获取
     *
     * @param taskId     结果 id
     * @param identityId 身份 ID
     * @param batchId    批量任务ID
     * @param callback
     */
    public static void findSKUResult(String taskId, String batchId, String identityId, HttpRequestCallback<String> callback) {
        // The arguments arrive in the order taskId, batchId, identityId, and the API call keeps
        // that order. Result lookups write nothing to the offline queue.
        API.findSKUResult(taskId, batchId, identityId, callback);

    }

    /**
     * 假拍摄检测
     *
     * @param url,
     * @param callback 回传结果
     */
    public static void fakePhoto(String url, HttpRequestCallback<Boolean> callback) {
        // The result type is Boolean here, unlike the String callbacks of most other methods.
        API.fakePhoto(url, callback);
    }

    /**
     * 获取模糊图像检测
     */
    public static void blurPhoto(String url, HttpRequestCallback<String> callback) {
        API.blurPhoto(url, callback);
    }


    /**
     * 假拍摄检测
     *
     * @param base64,
     * @param callback 回传结果
     */
    public static void offlineFakePhoto(String base64, HttpRequestCallback<Boolean> callback) {
        // Takes the image as a base64 string instead of a URL and, like fakePhoto, reports a
        // Boolean.
        API.offlineFakePhoto(base64, callback);
    }

    /***
     * 离线店招识别
     *
     *  @param base64
     *  @param callback 回调
     */
    public static void offlineStoreDetect(String base64, HttpRequestCallback<String> callback) {
        API.offlineStoreDetect(base64, callback);
    }

    /***
     * 离线 SKU 特别多商品检测
     *
     *  @param base64
     *  @param callback 回调
     */
    public static void offlineSkuDetect(String base64, String type, HttpRequestCallback<String> callback) {
        // type is passed on unchanged and, unlike in skuDetect, is not matched against any picture
        // types here.
        API.offlineSkuDetect(base64, type, callback);
    }


    public static void storeHeadAccurateOcrDetect(String base64, String type, Location locationBody,
                                                  HttpRequestCallback<String> callback) {
        // The Location body is forwarded as given, together with the base64 image and type.
        API.storeHeadAccurateOcrDetect(base64, type, locationBody, callback);
    }

    public static void imageCompare(String accessKey, List<String> imageList, HttpRequestCallback<String>
            callback) {
        API.imageCompare(accessKey, imageList, callback);
    }

    /**
     * There are two mergeImage overloads. This one sends only the access key and image list, while
     * the other one also sends pictureMinHeight and outTag.
     */
    public static void mergeImage(String accessKey, List<String> imageList, HttpRequestCallback<String>
            callback) {
        API.mergeImage(accessKey, imageList, callback);
    }

    /**
     * Looks up a merge result by task id alone, with no access key.
     */
    public static void getImageMergeResult(String taskId, HttpRequestCallback<String> callback) {
        API.getImageMergeResult(taskId, callback);
    }

    public static void mergeImage(String accessKey, List<String> imageList, int pictureMinHeight,
                                  Map<String, String> outTag, HttpRequestCallback<String> callback) {
        API.mergeImage(accessKey, imageList, pictureMinHeight, outTag, callback);
    }

    public static void placeDetect(String accessKey, int placeType, HttpRequestCallback<String> callback) {
        API.placeDetect(accessKey, placeType, callback);
    }

    /**
     * Video detection takes two calls: videoDetect starts from a video URI, and
     * getVideoDetectResult fetches by task id.
     */
    public static void videoDetect(String videoUri, HttpRequestCallback<String> callback) {
        API.videoDetect(videoUri, callback);
    }

    public static void getVideoDetectResult(String taskId, HttpRequestCallback<String> callback) {
        API.getVideoDetectResult(taskId, callback);
    }

    public static void getPriceDetectResult(String accessKey, String pricePhoto, String imageUrl, HttpRequestCallback<String> callback) {
        API.getPriceDetectResult(accessKey, pricePhoto, imageUrl, callback);
    }

    /**
     * Forwards the access key and photo to API.aigcDetect. Like the other forwarding methods, it
     * writes nothing to the offline queue.
     */
    public static void aigcDetect(String accessKey, String photo,
                                  HttpRequestCallback<String> callback) {
        API.aigcDetect(accessKey, photo, callback);
    }

}
