/*
 * Wraps the AI platform's detection, merge, comparison and result-query endpoints in asynchronous
 * static calls that report back through an HttpRequestCallback. Each call builds a request, runs
 * the blocking HttpManager or AIManager call on a ThreadPool worker, and passes the raw body to
 * onResponseDealWith. That method parses the status/data envelope and hands either the data or an
 * AIException to a per-call CompletionCallback inside a MainThread.postIfNeed handler. Exceptions
 * thrown by the blocking call skip the parser, are mapped by parserNetworkThrow and reach the
 * caller by the same handler route. Most online calls also record failures with
 * XwAiSdk.setLogBusinessInfo, using a small JSON of their inputs; the shelf, freezer and
 * water-heap calls update the OfflineQueue entry for their identityId. uploadLog sends stored
 * business logs and deletes them from the local database once the server reports status 1.
 */
package net.dalrezo.aidetect;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixrenix.enginesdk.http.bean.Location;
import com.ixrenix.enginesdk.http.common.HttpManager;
import com.ixrenix.enginesdk.http.reqt.BizLogRequest;
import com.ixrenix.enginesdk.http.reqt.ImageCompareRequest;
import com.ixrenix.enginesdk.http.reqt.ImageDetailRequest;
import com.ixrenix.enginesdk.http.reqt.ImageMergeRequest;
import com.ixrenix.enginesdk.http.reqt.ImageRequest;
import com.ixrenix.enginesdk.http.reqt.PlaceDetectRequest;
import com.ixrenix.enginesdk.http.reqt.PriceTagResultRequest;
import com.ixrenix.enginesdk.http.reqt.VideoRequest;
import com.ixrenix.enginesdk.http.reqt.VideoResultRequest;
import com.ixrenix.enginesdk.manager.AIManager;
import com.ixrenix.enginesdk.manager.AIRequest;
import com.ixrenix.enginesdk.model.InterfaceTypeEnum;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import net.dalrezo.aidetect.bean.AIException;
import net.dalrezo.aidetect.bean.BusinessLogInfo;
import net.dalrezo.aidetect.db.XwAiSdkSQLFunction;
import net.dalrezo.aidetect.interfaces.CompletionCallback;
import net.dalrezo.aidetect.interfaces.HttpRequestCallback;
import net.dalrezo.aidetect.offline.OfflineQueue;
import net.dalrezo.aidetect.utils.LogUtils;
import net.dalrezo.aidetect.utils.MainThread;
import net.dalrezo.aidetect.utils.NetworkUtil;
import net.dalrezo.aidetect.utils.ThreadPool;
import net.dalrezo.aidetect.utils.XwTimeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so any state shared between calls lives in the singletons it uses: ThreadPool,
 * HttpManager, AIManager, OfflineQueue and XwAiSdk. Every public or package method returns at once
 * and reports later through its callback, which may be null.
 */
public class API {

    /**
     * Converts one raw response body into either data or an AIException for the given callback.
     * The callback runs inside a MainThread.postIfNeed handler rather than directly on the calling
     * worker, so every result in this class, success or error, reaches callers through that
     * handler.
     */
    private static <T> void onResponseDealWith(final String body, final  CompletionCallback<T> callback){
        MainThread.postIfNeed(new MainThread.MainThreadCallback() {
            @Override
            public void handler() {
                // Any exception in this block ends in the catch at the bottom. That includes a
                // null body, which throws NullPointerException at the first equals; it becomes
                // code 10003 with that exception's message.
                try {
                    // These five bodies are bare status numbers, not JSON. Matching them first
                    // avoids a JSONException and lets parseInt reuse the number as the error code.
                    // For example, body "502" yields code 502 and a message ending in "(502)". Any
                    // other non-JSON body, such as "400", falls through to the JSON parse and
                    // becomes 10003.
                    if (body.equals("404") ||
                        body.equals("500") ||
                        body.equals("502") ||
                        body.equals("503")  ||
                        body.equals("504")) {
                        LogUtils.e("异常信息："+body);
                        callback.handler(null, new AIException("服务异常，请稍后再试("+body+")", Integer.parseInt(body)));
                        return;
                    }
                    // The envelope must contain an int "status" and a "data" key. If either key is
                    // missing, JSONException is thrown and the caller gets code 10003, even when
                    // the server meant to report a failure.
                    JSONObject jsonObject = new JSONObject(body);
                    int status = jsonObject.getInt("status");
                    Object data = jsonObject.get("data");
                    // Only status 1 counts as success; every other value, including 0 and
                    // negatives, takes this failure branch and returns before the success call.
                    if (status != 1){
                        // Only failure data that is a JSON object is inspected for errorCode and
                        // errorMsg. An array, a string or a JSON null in data gets the generic
                        // request-error text through the single-argument AIException constructor
                        // below, with no explicit code set.
                        if (data instanceof JSONObject){
                            final AIException exception = new AIException();
                            // optString turns numbers into text, so both "errorCode":"600" and
                            // "errorCode":600 match below. A missing errorCode becomes "" and
                            // falls to the last branch.
                            String errorCode = ((JSONObject) data).optString("errorCode");
                            String message = "";
                            // Worked example:
                            // {"status":0,"data":{"errorCode":"700","errorMsg":"x"}} produces code
                            // 10002 with message "x". errorCode 600 produces code 10001 and keeps
                            // the server's errorMsg. Either may be an empty message if errorMsg is
                            // absent.
                            if (errorCode.equals("600")){
                                message = ((JSONObject) data).optString("errorMsg");
                                exception.setErrorCode(10001);
                            }else if (errorCode.equals("700")){
                                message = ((JSONObject) data).optString("errorMsg");
                                exception.setErrorCode(10002);
                            }else {
                                // message is still empty when this branch is reached, so every
                                // errorCode other than 600 and 700 gets the generic request-error
                                // text with code 10001.
                                if ("".equals(message)){
                                    message = "请求异常";
                                }
                                exception.setErrorCode(10001);
                            }
                            LogUtils.e(message);
                            exception.setErrorMessage(message);
                            callback.handler(null, exception);
                            return;
                        }

                        callback.handler(null, new AIException("请求异常"));
                        return;
                    }
                    // Type erasure makes the cast unchecked, so nothing is checked here. If data's
                    // runtime type differs from the callback's type argument (for example a
                    // JSONArray sent to a CompletionCallback<JSONObject>), the cast inside the
                    // anonymous callback's bridge method throws ClassCastException within this
                    // try. The callback body then receives null and a 10003 error instead.
                    callback.handler((T) data, null);
                }catch (Exception e){
                    // Exceptions that escape callback.handler also land here and cause a second,
                    // error-only call to the same callback. The callbacks in this class therefore
                    // wrap their own work in try/catch, so that each one is called once.
                    LogUtils.e(e.getMessage());
                    callback.handler(null, new AIException(e.getMessage(), 10003));
                }
            }
        });
    }

    /**
     * Runs HttpManager.shelfSyncDetect on a worker thread. On success it adds originUrl and type
     * to the returned data object and delivers its JSON text. It then calls
     * OfflineQueue.updateData with 2 for identityId. Platform errors and thrown exceptions call
     * updateData with 3 instead. With a null callback, only the queue update and failure logging
     * take effect.
     */
    public static void shelfDetect(final String priceDetect, final String type, final String imageURL, final String identityId, final String batchId, final Map<String, Object> options, final HttpRequestCallback<String> callback){
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                // This object only feeds setLogBusinessInfo on the failure paths. A JSONException
                // while filling it is written to LogUtils, and the request is still sent.
                JSONObject log = new JSONObject();
                try {
                    log.put("type", type);
                    log.put("imageURL", imageURL);
                    log.put("identityId", identityId);
                    log.put("priceDetect", priceDetect);
                } catch (JSONException e) {
                    LogUtils.d(e.getMessage());
                }
                try {
                    ImageDetailRequest imageRequest = new ImageDetailRequest(imageURL);
                    imageRequest.setIdentityId(identityId);
                    imageRequest.setBatchId(batchId);
                    imageRequest.setOptions(options);
                    imageRequest.setPriceDetect(priceDetect);
                    // Blocking network call on the worker thread. An exception here, such as
                    // UnknownHostException, skips onResponseDealWith and goes to the outer catch,
                    // where parserNetworkThrow picks the code.
                    final String body = HttpManager.getInstance().shelfSyncDetect(imageRequest);
                    onResponseDealWith(body, new CompletionCallback<JSONObject>(){
                        @Override
                        public void handler(JSONObject data, AIException error) {
                            if (error == null){
                                try {
                                    // data is the envelope's "data" object and is changed in
                                    // place, so the string delivered to onResponse contains
                                    // originUrl and type next to the server's own fields.
                                    data.put("originUrl", imageURL);
                                    data.put("type", type);
                                    if (callback != null){
                                        callback.onResponse(data.toString());
                                    }
                                    // Runs only after onResponse returns normally. If a put or the
                                    // caller's onResponse throws, the catch below reports a
                                    // failure and logs the internal-logic category, but records no
                                    // queue status for this identityId.
                                    OfflineQueue.getInstance().updateData(2, identityId);
                                }catch (Exception e){
                                    if (callback != null){
                                        callback.onFailure(parserNetworkThrow(e));
                                    }
                                    // Every business-log call passes the current epoch
                                    // milliseconds as a string, the endpoint name, a category
                                    // label, the exception or error message, and the input JSON
                                    // built above.
                                    XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                            "shelfSyncDetect", "APP内部逻辑异常", e.getMessage(), log.toString());
                                }
                            }else {
                                if (callback != null){
                                    callback.onFailure(error);
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                        "shelfSyncDetect", "AI平台接口返回异常", error.getMessage(), log.toString());
                                // On the platform-error path the order is callback, then business
                                // log, then queue status 3. All three run inside the posted
                                // handler.
                                OfflineQueue.getInstance().updateData(3, identityId);
                            }
                        }
                    });


                } catch (final Exception e) {
                    // On the thrown-exception path, queue status 3 is written on the worker thread
                    // before the failure is posted. The response paths update the queue from
                    // inside the posted handler instead.
                    OfflineQueue.getInstance().updateData(3, identityId);
                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                        @Override
                        public void handler() {
                            if (callback != null){
                                callback.onFailure(parserNetworkThrow(e));
                            }
                            XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                    "shelfSyncDetect", "网络请求异常", e.getMessage(), log.toString());
                        }
                    });
                }
            }
        });
    }

    /**
     * Same flow as shelfDetect, but sends the request to freezerSyncDetect and logs under that
     * endpoint name. Queue status 2 follows a delivered success, and 3 follows a platform error or
     * a thrown exception.
     */
    public static void freezerDetect(final String priceDetect, final String type, final String imageURL, final String identityId, final String batchId, final Map<String, Object> options, final HttpRequestCallback<String> callback){
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject log = new JSONObject();
                try {
                    log.put("type", type);
                    log.put("imageURL", imageURL);
                    log.put("identityId", identityId);
                    log.put("priceDetect", priceDetect);
                } catch (JSONException e) {
                    LogUtils.d(e.getMessage());
                }
                try {
                    ImageDetailRequest imageRequest = new ImageDetailRequest(imageURL);
                    imageRequest.setIdentityId(identityId);
                    imageRequest.setBatchId(batchId);
                    imageRequest.setOptions(options);
                    imageRequest.setPriceDetect(priceDetect);
                    // Blocking call; its body goes through the same envelope parsing. A thrown
                    // exception goes to the outer catch below.
                    final String body = HttpManager.getInstance().freezerSyncDetect(imageRequest);
                    onResponseDealWith(body, new CompletionCallback<JSONObject>(){
                        @Override
                        public void handler(JSONObject data, AIException error) {
                            if (error == null){
                                try {
                                    data.put("originUrl", imageURL);
                                    data.put("type", type);
                                    if (callback != null){
                                        callback.onResponse(data.toString());
                                    }
                                    // Reached only if the puts and onResponse all finished without
                                    // throwing.
                                    OfflineQueue.getInstance().updateData(2, identityId);
                                }catch (Exception e){
                                    if (callback != null){
                                        callback.onFailure(parserNetworkThrow(e));
                                    }
                                    XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                            "freezerSyncDetect", "APP内部逻辑异常", e.getMessage(), log.toString());
                                }
                            }else {
                                if (callback != null){
                                    callback.onFailure(error);
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                        "freezerSyncDetect", "AI平台接口返回异常", error.getMessage(), log.toString());
                                OfflineQueue.getInstance().updateData(3, identityId);
                            }
                        }
                    });


                } catch (final Exception e) {
                    // Written on the worker thread before the failure is posted, as in
                    // shelfDetect.
                    OfflineQueue.getInstance().updateData(3, identityId);
                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                        @Override
                        public void handler() {
                            if (callback != null){
                                callback.onFailure(parserNetworkThrow(e));
                            }
                            XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                    "freezerSyncDetect", "网络请求异常", e.getMessage(), log.toString());
                        }
                    });
                }
            }
        });
    }

    /**
     * Same flow as shelfDetect, but sends the request to waterHeapSyncDetect and logs under that
     * endpoint name. Queue status 2 follows a delivered success, and 3 follows a platform error or
     * a thrown exception.
     */
    public static void waterHeapDetect(final String priceDetect, final String type, final String imageURL, final String identityId, final String batchId, final Map<String, Object> options, final HttpRequestCallback<String> callback){
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject log = new JSONObject();
                try {
                    log.put("type", type);
                    log.put("imageURL", imageURL);
                    log.put("identityId", identityId);
                    log.put("priceDetect", priceDetect);
                } catch (JSONException e) {
                    LogUtils.d(e.getMessage());
                }
                try {
                    ImageDetailRequest imageRequest = new ImageDetailRequest(imageURL);
                    imageRequest.setIdentityId(identityId);
                    imageRequest.setBatchId(batchId);
                    imageRequest.setOptions(options);
                    imageRequest.setPriceDetect(priceDetect);
                    // Blocking call on the worker; the returned body may be JSON or one of the
                    // bare status numbers handled in onResponseDealWith.
                    final String body = HttpManager.getInstance().waterHeapSyncDetect(imageRequest);
                    onResponseDealWith(body, new CompletionCallback<JSONObject>(){
                        @Override
                        public void handler(JSONObject data, AIException error) {
                            if (error == null){
                                try {
                                   data.put("originUrl", imageURL);
                                   data.put("type", type);
                                   if (callback != null){
                                       callback.onResponse(data.toString());
                                   }
                                    // Skipped when a put or onResponse throws, because control
                                    // jumps straight to the catch.
                                    OfflineQueue.getInstance().updateData(2, identityId);
                               }catch (Exception e){
                                   if (callback != null){
                                       callback.onFailure(parserNetworkThrow(e));
                                   }
                                    XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                            "waterHeapSyncDetect", "APP内部逻辑异常", e.getMessage(), log.toString());
                               }
                            }else {
                                if (callback != null){
                                    callback.onFailure(error);
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                        "waterHeapSyncDetect", "AI平台接口返回异常", error.getMessage(), log.toString());
                                OfflineQueue.getInstance().updateData(3, identityId);
                            }
                        }
                    });


                } catch (final Exception e) {
                    // Queue status 3 is set here before the main-thread failure report.
                    OfflineQueue.getInstance().updateData(3, identityId);
                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                        @Override
                        public void handler() {
                            if (callback != null){
                                callback.onFailure(parserNetworkThrow(e));
                            }
                            XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                    "waterHeapSyncDetect", "网络请求异常", e.getMessage(), log.toString());
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches a stored SKU result by identityId. The request body carries only identityId; type
     * and imageURL only decorate the delivered result and the failure log.
     */
    static void findSKUResult(final String type, final String imageURL, final String identityId, final HttpRequestCallback<String> callback){
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> body = new HashMap<>(1);
                body.put("identityId", identityId);
                JSONObject log = new JSONObject();
                try {
                    log.put("imageURL", imageURL);
                } catch (JSONException e) {
                    LogUtils.d(e.getMessage());
                }
                try {
                    String result = HttpManager.getInstance().findSkuResult(body);
                    // On success, data must be a JSON array; a JSONObject would fail the bridge
                    // cast and arrive as a 10003 error. Only element 0 is read, and further
                    // elements are ignored.
                    onResponseDealWith(result, new CompletionCallback<JSONArray>(){
                        @Override
                        public void handler(JSONArray data, AIException error) {
                            if (error == null){
                                try {
                                JSONObject realJson = null;
                                // An empty array leaves realJson null, so the caller receives an
                                // empty string rather than an error.
                                if (data.length() > 0){
                                    JSONObject jsonObject = data.getJSONObject(0);
                                    String resultData = jsonObject.optString("resultData");
                                    // resultData holds JSON as a string. Example:
                                    // [{"resultData":"{\"a\":1}"}] delivers
                                    // {"a":1,"originUrl":...,"type":...}. An absent key, "" or the
                                    // literal text "null" delivers "" and stops here.
                                    if (!TextUtils.isEmpty(resultData) && !resultData.equals("null")){
                                        // Unparseable resultData throws JSONException. That is
                                        // none of the network types, so parserNetworkThrow gives
                                        // code 10003 and the internal-logic category is logged.
                                        realJson = new JSONObject(resultData);
                                        realJson.put("originUrl", imageURL);
                                        realJson.put("type", type);
                                    }else{
                                        if (callback != null){
                                            callback.onResponse("");
                                        }
                                        // Ends only this callback invocation; the second
                                        // onResponse below is not reached.
                                        return;
                                    }
                                }
                                if (callback != null){
                                    callback.onResponse(realJson != null ? realJson.toString() : "");
                                }
                            } catch (Exception e) {
                                if (callback != null){
                                    callback.onFailure(parserNetworkThrow(e));
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                        "findSkuResult", "APP内部逻辑异常", e.getMessage(), log.toString());
                                }
                            }else {
                                if (callback != null){
                                    callback.onFailure(error);
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                        "findSkuResult", "AI平台接口返回异常", error.getMessage(), log.toString());
                            }
                        }
                    });
                } catch (final Exception e) {
                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                        @Override
                        public void handler() {
                            if (callback != null){
                                callback.onFailure(parserNetworkThrow(e));
                            }
                            XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                    "findSkuResult", "网络请求异常", e.getMessage(), log.toString());
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends imageURL to HttpManager.fakePhoto. On success, the envelope's data must be a JSON
     * boolean, which org.json parses as Boolean, and it is passed to onResponse unchanged.
     * Failures are logged under "fakePhoto".
     */
    static void fakePhoto(final String imageURL, final HttpRequestCallback<Boolean> callback){
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                ImageRequest imageRequest = new ImageRequest();
                imageRequest.setUrl(imageURL);
                JSONObject log = new JSONObject();
                try {
                    log.put("imageURL", imageURL);
                } catch (JSONException e) {
                    LogUtils.d(e.getMessage());
                }
                try {
                    String result = HttpManager.getInstance().fakePhoto(imageRequest);
                    // A non-boolean data value fails the bridge cast and arrives as a 10003 error
                    // from onResponseDealWith, not as false.
                    onResponseDealWith(result, new CompletionCallback<Boolean>(){
                        @Override
                        public void handler(Boolean data, AIException error) {
                            if (error == null){
                                try {
                                if (callback != null){
                                    callback.onResponse(data);
                                }
                            } catch (Exception e) {
                                if (callback != null){
                                    callback.onFailure(parserNetworkThrow(e));
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                        "fakePhoto", "APP内部逻辑异常", e.getMessage(), log.toString());
                                }
                            }else {
                                if (callback != null){
                                    callback.onFailure(error);
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                        "fakePhoto", "AI平台接口返回异常", error.getMessage(), log.toString());
                            }
                        }
                    });
                } catch (final Exception e) {
                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                        @Override
                        public void handler() {
                            if (callback != null){
                                callback.onFailure(parserNetworkThrow(e));
                            }
                            XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                    "fakePhoto", "网络请求异常", e.getMessage(), log.toString());
                        }
                    });
                }
            }
        });
    }

    /**
     * 图片模糊识别
     */
    static void blurPhoto(final String imageURL, final HttpRequestCallback<String> callback){
        // Like fakePhoto, but calls blurDetect. onResponseDealWith is used only to validate the
        // envelope: on success the caller receives the whole raw body, with status and data, not
        // the data object.
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                ImageRequest imageRequest = new ImageRequest();
                imageRequest.setUrl(imageURL);
                JSONObject log = new JSONObject();
                try {
                    log.put("imageURL", imageURL);
                } catch (JSONException e) {
                    LogUtils.d(e.getMessage());
                }
                try {
                    String result = HttpManager.getInstance().blurDetect(imageRequest);
                    // Writes the raw body to Android Log under tag "TAG_L" before any parsing,
                    // separately from LogUtils.
                    Log.e("TAG_L", "Blur-> "+result);

                    onResponseDealWith(result, new CompletionCallback<JSONObject>(){
                        @Override
                        public void handler(JSONObject data, AIException error) {
                            if (error == null){
                                try {
                                if (callback != null){
                                    // result is the raw body from the blocking call; the inner
                                    // class captures it because it is effectively final.
                                    callback.onResponse(result);
                                }
                            } catch (Exception e) {
                                if (callback != null){
                                    callback.onFailure(parserNetworkThrow(e));
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                        "blurDetect", "APP内部逻辑异常", e.getMessage(), log.toString());
                                }
                            }else {
                                if (callback != null){
                                    callback.onFailure(error);
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                        "blurDetect", "AI平台接口返回异常", error.getMessage(), log.toString());
                            }
                        }
                    });
                } catch (final Exception e) {
                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                        @Override
                        public void handler() {
                            if (callback != null){
                                callback.onFailure(parserNetworkThrow(e));
                            }
                            XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                    "blurDetect", "网络请求异常", e.getMessage(), log.toString());
                        }
                    });
                }
            }
        });
    }

    /**
     * Same contract as fakePhoto, but the request goes through AIManager with an AIRequest of type
     * FAKE_PHOTO instead of HttpManager. None of its paths write a business log.
     */
    static void offlineFakePhoto(final String imageURL, final HttpRequestCallback<Boolean> callback){
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                // "url" is the only parameter handed to AIManager.
                HashMap<String, Object> map = new HashMap<>();
                map.put("url", imageURL);
                try {
                    // The string returned by execute() must follow the same status/data envelope,
                    // because it goes through onResponseDealWith like the HTTP bodies.
                    String result = AIManager.getInstance().create(new AIRequest(InterfaceTypeEnum.FAKE_PHOTO, map)).execute();
                    onResponseDealWith(result, new CompletionCallback<Boolean>(){
                        @Override
                        public void handler(Boolean data, AIException error) {
                            if (error == null){
                                try {
                                    if (callback != null){
                                        callback.onResponse(data);
                                    }
                                } catch (Exception e) {
                                    if (callback != null){
                                        callback.onFailure(parserNetworkThrow(e));
                                    }
                                }
                            }else {
                                if (callback != null){
                                    callback.onFailure(error);
                                }
                            }
                        }
                    });
                } catch (final Exception e) {
                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                        @Override
                        public void handler() {
                            if (callback != null){
                                callback.onFailure(parserNetworkThrow(e));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs an AIManager request of type STORE_PLACE for imageURL and delivers the data object's
     * JSON text. Failures reach the callback only, with no business log.
     */
    static void offlineStoreDetect(final String imageURL, final HttpRequestCallback<String> callback){
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> map = new HashMap<>();
                map.put("url", imageURL);
                try {
                    String result = AIManager.getInstance().create(new AIRequest(InterfaceTypeEnum.STORE_PLACE, map)).execute();
                    // Success data must be a JSON object; anything else arrives as a 10003 error.
                    onResponseDealWith(result, new CompletionCallback<JSONObject>(){
                        @Override
                        public void handler(JSONObject data, AIException error) {
                            if (error == null){
                                try {
                                if (callback != null){
                                    callback.onResponse(data.toString());
                                }
                            } catch (Exception e) {
                                if (callback != null){
                                    callback.onFailure(parserNetworkThrow(e));
                                }
                            }
                            }else {
                                if (callback != null){
                                    callback.onFailure(error);
                                }
                            }
                        }
                    });
                } catch (final Exception e) {
                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                        @Override
                        public void handler() {
                            if (callback != null){
                                callback.onFailure(parserNetworkThrow(e));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs an AIManager request of type SKU and decorates the result differently from the online
     * detectors. originUrl is set to "", imageURL is stored under "filePath", and type is added.
     * No business log and no queue update take place.
     */
    public static void offlineSkuDetect(final String type, final String imageURL, final HttpRequestCallback<String> callback){
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("url", imageURL);
                    String result = AIManager.getInstance().create(new AIRequest(InterfaceTypeEnum.SKU, map)).execute();
                    onResponseDealWith(result, new CompletionCallback<JSONObject>(){
                        @Override
                        public void handler(JSONObject data, AIException error) {
                            if (error == null){
                                try {
                                    // Callers that read originUrl get an empty string for results
                                    // from this method; the input location is in filePath instead.
                                    data.put("originUrl", "");
                                    data.put("filePath", imageURL);
                                    data.put("type", type);
                                    if (callback != null){
                                        callback.onResponse(data.toString());
                                    }
                                }catch (Exception e){
                                    if (callback != null){
                                        callback.onFailure(parserNetworkThrow(e));
                                    }
                                }
                            }else {
                                if (callback != null){
                                    callback.onFailure(error);
                                }
                            }
                        }
                    });
                } catch (final Exception e) {
                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                        @Override
                        public void handler() {
                            if (callback != null){
                                callback.onFailure(parserNetworkThrow(e));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends imageUrl with storeName as a request option and the given Location to
     * storeHeadAccurateOcrDetect, then delivers the data object's JSON text. Failures are logged
     * under that endpoint name.
     */
    static void storeHeadAccurateOcrDetect(final String imageUrl, final String storeName, final Location location, final HttpRequestCallback<String> callback){
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                ImageRequest request = new ImageRequest();
                request.setUrl(imageUrl);
                request.addOption("storeName", storeName);
                request.setLocation(location);
                JSONObject log =new JSONObject();
                try {
                    log.put("imageUrl", imageUrl);
                    log.put("storeName", storeName);
                    // location must not be null, because its corners are read here on the worker
                    // thread before the request is built into the log. Example: corners 10, 20,
                    // 30, 40 give "xmin10;ymin20;xmax30;ymax40".
                    log.put("location", "xmin" + location.getXmin() + ";ymin" + location.getYmin() + ";xmax" + location.getXmax() + ";ymax" + location.getYmax());
                } catch (JSONException e) {
                    LogUtils.d(e.getMessage());
                }
                try {
                    // A thrown exception from this call, including a parse failure inside
                    // HttpManager, is mapped by parserNetworkThrow in the outer catch.
                    String result = HttpManager.getInstance().storeHeadAccurateOcrDetect(request);
                    onResponseDealWith(result, new CompletionCallback<JSONObject>(){
                        @Override
                        public void handler(JSONObject data, AIException error) {
                            if (error == null){
                                try {
                                    if (callback != null){
                                        callback.onResponse(data.toString());
                                    }
                                }catch (Exception e){
                                    if (callback != null){
                                        callback.onFailure(parserNetworkThrow(e));
                                    }
                                    XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                            "storeHeadAccurateOcrDetect", "APP内部逻辑异常", e.getMessage(), log.toString());
                                }
                            }else {
                                if (callback != null){
                                    callback.onFailure(error);
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                        "storeHeadAccurateOcrDetect", "AI平台接口返回异常", error.getMessage(), log.toString());
                            }
                        }
                    });
                } catch (final Exception e) {
                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                        @Override
                        public void handler() {
                            if (callback != null){
                                callback.onFailure(parserNetworkThrow(e));
                            }
                            XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                    "storeHeadAccurateOcrDetect", "网络请求异常", e.getMessage(), log.toString());
                        }
                    });
                }
            }
        });
    }

    /**
     * Compares baseUrl against each URL in list through imageCompareUniversalVersion. On success
     * it delivers the data array as JSON text. list must be non-null, because toString is called
     * on it while building the log.
     */
    static void imageCompare(final String baseUrl, final List<String> list, final HttpRequestCallback<String> callback){
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                ImageCompareRequest compareRequest = new ImageCompareRequest();
                compareRequest.setBaseUrl(baseUrl);
                compareRequest.setUrls(list);
                JSONObject log = new JSONObject();
                try {
                    log.put("baseUrl", baseUrl);
                    // Stored as the list's text form, for example "[u1, u2]", not as a JSON array.
                    log.put("Urls", list.toString());
                } catch (JSONException e) {
                    LogUtils.d(e.getMessage());
                }
                try {
                    String result = HttpManager.getInstance().imageCompareUniversalVersion(compareRequest);
                    // Success data must be a JSON array; an object would arrive as a 10003 error.
                    onResponseDealWith(result, new CompletionCallback<JSONArray>(){
                        @Override
                        public void handler(JSONArray data, AIException error) {
                            if (error == null){
                                try {
                                    if (callback != null){
                                        callback.onResponse(data.toString());
                                    }
                                } catch (Exception e) {
                                    if (callback != null){
                                        callback.onFailure(parserNetworkThrow(e));
                                    }
                                    XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                            "imageCompareUniversalVersion", "APP内部逻辑异常", e.getMessage(), log.toString());
                                }
                            }else {
                                if (callback != null){
                                    callback.onFailure(error);
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                        "imageCompareUniversalVersion", "AI平台接口返回异常", error.getMessage(), log.toString());
                            }
                        }
                    });
                } catch (final Exception e) {
                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                        @Override
                        public void handler() {
                            if (callback != null){
                                callback.onFailure(parserNetworkThrow(e));
                            }
                            XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                    "imageCompareUniversalVersion", "网络请求异常", e.getMessage(), log.toString());
                        }
                    });
                }
            }
        });
    }

    /**
     * Submits the URLs in urlList, in list order, to mergeImageV5 with the priceDetect flag. On
     * success it delivers data as a String, which must be a JSON string in the envelope.
     */
    static void mergeImage(final String priceDetect, final List<String> urlList, final HttpRequestCallback<String> callback){
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject log = new JSONObject();
                try {
                    log.put("urlList", urlList.toString());
                    log.put("priceDetect", priceDetect);
                }catch (JSONException e){
                    LogUtils.d(e.getMessage());
                }
                ImageMergeRequest imageMergeRequest = new ImageMergeRequest();
                // An empty list still sends a request, with no image URLs.
                for (String s: urlList) {
                    imageMergeRequest.addImageUrl(s);
                }
                imageMergeRequest.setPriceDetect(priceDetect);
                try {
                    String result = HttpManager.getInstance().mergeImageV5(imageMergeRequest);
                    onResponseDealWith(result, new CompletionCallback<String>(){
                        @Override
                        public void handler(String data, AIException error) {
                            if (error == null){
                                try {
                                    if (callback != null){
                                        callback.onResponse(data);
                                    }
                                } catch (Exception e) {
                                    if (callback != null){
                                        callback.onFailure(parserNetworkThrow(e));
                                    }
                                }
                            }else {
                                if (callback != null){
                                    callback.onFailure(error);
                                }
                                // Platform errors are logged. A failure inside the success
                                // callback reaches the caller but writes no business log in this
                                // overload.
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                        "mergeImage", "AI平台接口返回异常", error.getMessage(), log.toString());
                            }
                        }
                    });
                } catch (final Exception e) {
                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                        @Override
                        public void handler() {
                            if (callback != null){
                                callback.onFailure(parserNetworkThrow(e));
                            }
                            // This overload logs thrown exceptions with an empty category label.
                            XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                    "mergeImage", "", e.getMessage(), log.toString());
                        }
                    });
                }
            }
        });
    }

    /**
     * Same as the three-argument mergeImage, but also sets the options map and detectType on the
     * request. Platform errors are reported to the caller without a business log, while failures
     * inside the success callback are logged.
     */
    static void mergeImage(final String priceDetect, final List<String> urlList, final int detectType, final Map<String, String> options, final HttpRequestCallback<String> callback){
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject log = new JSONObject();
                try {
                    log.put("urlList", urlList.toString());
                    log.put("priceDetect", priceDetect);
                }catch (JSONException e){
                    LogUtils.d(e.getMessage());
                }
                ImageMergeRequest imageMergeRequest = new ImageMergeRequest();
                // URLs are added in list order, so the order of urlList is the order in the
                // request.
                for (String s: urlList) {
                    imageMergeRequest.addImageUrl(s);
                }
                imageMergeRequest.setPriceDetect(priceDetect);
                imageMergeRequest.setOptions(options);
                imageMergeRequest.setDetectType(detectType);
                try {
                    String result = HttpManager.getInstance().mergeImageV5(imageMergeRequest);
                    onResponseDealWith(result, new CompletionCallback<String>(){
                        @Override
                        public void handler(String data, AIException error) {
                            if (error == null){
                                try {
                                    if (callback != null){
                                        callback.onResponse(data);
                                    }
                                } catch (Exception e) {
                                    if (callback != null){
                                        callback.onFailure(parserNetworkThrow(e));
                                    }
                                    XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                            "mergeImage", "APP内部逻辑异常", e.getMessage(), log.toString());
                                }
                            }else {
                                if (callback != null){
                                    callback.onFailure(error);
                                }
                            }
                        }
                    });
                } catch (final Exception e) {
                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                        @Override
                        public void handler() {
                            if (callback != null){
                                callback.onFailure(parserNetworkThrow(e));
                            }
                            XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                    "mergeImage", "网络请求异常", e.getMessage(), log.toString());
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches a merge result by mergeId. If the nested mergeSkuData.data object exists, it is
     * given originUrl and a text type before the whole data object is delivered as JSON text.
     */
    static void getImageMergeResult(final String mergeId, final HttpRequestCallback<String> callback){
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject log = new JSONObject();
                try {
                    log.put("mergeId", mergeId);
                }catch (JSONException e){
                    LogUtils.d(e.getMessage());
                }
                Map<String, String> body = new HashMap<>();
                body.put("mergeId", mergeId);
                try {
                    String result = HttpManager.getInstance().getImageMergeResult(body);
                    onResponseDealWith(result, new CompletionCallback<JSONObject>(){
                        @Override
                        public void handler(JSONObject data, AIException error) {
                            if (error == null){
                                try {
                                // resultUrl is required. If it is missing, getString throws
                                // JSONException, which becomes a 10003 failure and an
                                // internal-logic log entry.
                                String originUrl = data.getString("resultUrl");
                                // isNull is true for both a missing key and a JSON null, so either
                                // level may be absent without an error; the data is then delivered
                                // unchanged.
                                if (!data.isNull("mergeSkuData")){
                                    JSONObject mergeSkuData = data.getJSONObject("mergeSkuData");
                                    if (!mergeSkuData.isNull("data")){
                                        JSONObject jsonObject = mergeSkuData.getJSONObject("data");
                                        jsonObject.put("originUrl", originUrl);
                                        if (!jsonObject.isNull("bizType")){
                                            int type = jsonObject.getInt("bizType");
                                            // Maps the numeric bizType to the type text used
                                            // elsewhere in this class. Example: 4 gives "freezer".
                                            // Values other than 3, 4 and 5 leave no type key.
                                            switch (type){
                                                case 3:
                                                    jsonObject.put("type", "shelf");
                                                    break;
                                                case 4:
                                                    jsonObject.put("type", "freezer");
                                                    break;
                                                case 5:
                                                    jsonObject.put("type", "waterheap");
                                                    break;
                                            }
                                        }
                                    }
                                }
                                // The nested object was changed in place, so data.toString
                                // includes originUrl and type inside mergeSkuData.data.
                                if (callback != null){
                                    callback.onResponse(data.toString());
                                }
                            } catch (Exception e) {
                                if (callback != null){
                                    callback.onFailure(parserNetworkThrow(e));
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                        "getImageMergeResult", "APP内部逻辑异常", e.getMessage(), log.toString());
                            }
                        }else {
                            if (callback != null){
                                callback.onFailure(error);
                            }
                            XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                    "getImageMergeResult", "AI平台接口返回异常", error.getMessage(), log.toString());
                        }
                    }
                });
                } catch (final Exception e) {
                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                        @Override
                        public void handler() {
                            if (callback != null){
                                callback.onFailure(parserNetworkThrow(e));
                            }
                            // Thrown exceptions are logged with an empty category label.
                            XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                    "getImageMergeResult", "", e.getMessage(), log.toString());
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends imageUrl and size to placeDetect and delivers the data object's JSON text. Failures
     * are logged under "placeDetect".
     */
    static void placeDetect(final String imageUrl, final int size, final HttpRequestCallback<String> callback){
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject log = new JSONObject();
                try {
                    log.put("imageUrl", imageUrl);
                    log.put("size", size);
                }catch (JSONException e){
                    LogUtils.d(e.getMessage());
                }
                // size is passed through unchecked; zero or negative values go to the server as
                // given.
                PlaceDetectRequest request = new PlaceDetectRequest();
                request.setUrl(imageUrl);
                request.setSize(size);
                try {
                    String result = HttpManager.getInstance().placeDetect(request);
                    onResponseDealWith(result, new CompletionCallback<JSONObject>(){
                        @Override
                        public void handler(JSONObject data, AIException error) {
                            if (error == null){
                                try {
                                if (callback != null){
                                    callback.onResponse(data.toString());
                                }
                            } catch (Exception e) {
                                if (callback != null){
                                    callback.onFailure(parserNetworkThrow(e));
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                        "placeDetect", "APP内部逻辑异常", e.getMessage(), log.toString());
                            }
                        }else {
                            if (callback != null){
                                callback.onFailure(error);
                            }
                            XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                    "placeDetect", "AI平台接口返回异常", error.getMessage(), log.toString());
                        }
                    }
                });
                } catch (final Exception e) {
                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                        @Override
                        public void handler() {
                            if (callback != null){
                                callback.onFailure(parserNetworkThrow(e));
                            }
                            XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                    "placeDetect", "网络请求异常", e.getMessage(), log.toString());
                        }
                    });
                }
            }
        });
    }

    /**
     * Submits a video URL to videoDetect with an "upload" option, and delivers data, which must be
     * a JSON string. Failures are logged under "videoDetect".
     */
    static void videoDetect(final String url, final HttpRequestCallback<String> callback){
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject log = new JSONObject();
                try {
                    log.put("url", url);
                }catch (JSONException e){
                    LogUtils.d(e.getMessage());
                }
                VideoRequest videoRequest = new VideoRequest();
                Map<String, Object> options = new HashMap<>();
                // The option value is the text "true", not a Boolean.
                options.put("upload", "true");
                videoRequest.setVideoUrl(url);
                videoRequest.setOptions(options);
                try {
                    String result = HttpManager.getInstance().videoDetect(videoRequest);
                    onResponseDealWith(result, new CompletionCallback<String>(){
                        @Override
                        public void handler(String data, AIException error) {
                            if (error == null){
                                try {
                                if (callback != null){
                                    // data is already a String, so toString returns it unchanged.
                                    callback.onResponse(data.toString());
                                }
                            } catch (Exception e) {
                                if (callback != null){
                                    callback.onFailure(parserNetworkThrow(e));
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                        "videoDetect", "APP内部逻辑异常", e.getMessage(), log.toString());
                            }
                        }else {
                            if (callback != null){
                                callback.onFailure(error);
                            }
                            XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                    "videoDetect", "AI平台接口返回异常", error.getMessage(), log.toString());
                        }
                    }
                });
                } catch (final Exception e) {
                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                        @Override
                        public void handler() {
                            // On this path the business log is written before the callback; the
                            // other methods here call the callback first.
                            XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                    "videoDetect", "网络请求异常", e.getMessage(), log.toString());
                            if (callback != null){
                                callback.onFailure(parserNetworkThrow(e));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Queries the result for videoId through getVideoDetectResult and delivers the data object's
     * JSON text. Failures are logged under "getVideoDetectResult".
     */
    static void getVideoDetectResult(final String videoId, final HttpRequestCallback<String> callback){
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                VideoResultRequest request = new VideoResultRequest();
                request.setVideoId(videoId);
                JSONObject log = new JSONObject();
                try {
                    log.put("videoId", videoId);
                }catch (JSONException e){
                    LogUtils.d(e.getMessage());
                }
                try {
                    String result = HttpManager.getInstance().getVideoDetectResult(request);
                    // Success data must be a JSON object; any other shape arrives as a 10003
                    // error.
                    onResponseDealWith(result, new CompletionCallback<JSONObject>(){
                        @Override
                        public void handler(JSONObject data, AIException error) {
                            if (error == null){
                                try {
                                if (callback != null){
                                    callback.onResponse(data.toString());
                                }
                            } catch (Exception e) {
                                if (callback != null){
                                    callback.onFailure(parserNetworkThrow(e));
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                        "getVideoDetectResult", "APP内部逻辑异常", e.getMessage(), log.toString());
                            }
                        }else {
                            if (callback != null){
                                callback.onFailure(error);
                            }
                            XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                    "getVideoDetectResult", "AI平台接口返回异常", error.getMessage(), log.toString());
                        }
                    }
                });
                } catch (final Exception e) {
                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                        @Override
                        public void handler() {
                            if (callback != null){
                                callback.onFailure(parserNetworkThrow(e));
                            }
                            XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                    "getVideoDetectResult", "网络请求异常", e.getMessage(), log.toString());
                        }
                    });
                }
            }
        });
    }

    /**
     * Queries price-tag results by identityId, mergeId and priceType through getPriceTagResult,
     * and delivers the data object's JSON text. Failures are logged under "getPriceDetectResult".
     */
    static void getPriceDetectResult(final String identityId, final String mergeId, final String priceType, final HttpRequestCallback<String> callback){
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject log = new JSONObject();
                try {
                    log.put("identityId", identityId);
                    log.put("mergeId", mergeId);
                    log.put("priceType", priceType);
                }catch (JSONException e){
                    LogUtils.d(e.getMessage());
                }
                // All three values go into the request as given, with no check for null or empty.
                PriceTagResultRequest request = new PriceTagResultRequest();
                request.setIdentityId(identityId);
                request.setMergeId(mergeId);
                request.setPriceType(priceType);
                try {
                    String result = HttpManager.getInstance().getPriceTagResult(request);
                    onResponseDealWith(result, new CompletionCallback<JSONObject>(){
                        @Override
                        public void handler(JSONObject data, AIException error) {
                            if (error == null){
                                try {
                                if (callback != null){
                                    callback.onResponse(data.toString());
                                }
                            } catch (Exception e) {
                                if (callback != null){
                                    callback.onFailure(parserNetworkThrow(e));
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                        "getPriceDetectResult", "APP内部逻辑异常", e.getMessage(), log.toString());
                            }
                        }else {
                            if (callback != null){
                                callback.onFailure(error);
                            }
                            XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                    "getPriceDetectResult", "AI平台接口返回异常", error.getMessage(), log.toString());
                        }
                    }
                });
                } catch (final Exception e) {
                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                        @Override
                        public void handler() {
                            if (callback != null){
                                callback.onFailure(parserNetworkThrow(e));
                            }
                            XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()),
                                    "getPriceDetectResult", "网络请求异常", e.getMessage(), log.toString());
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends imageURL and an extra model list to aigcSyncDetect and delivers the data object's JSON
     * text. No business log is written on any path.
     */
    public static void aigcDetect(final String type, final String imageURL, final HttpRequestCallback<String> callback){
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> map = new HashMap<>();
                    // TextUtils.isEmpty covers both null and "", and either sends an empty array.
                    // Otherwise the text is split on commas: "a,b" gives ["a","b"], "a,,b" gives
                    // ["a","","b"], and "a," gives ["a"] because split drops trailing empty parts.
                    if (TextUtils.isEmpty(type)) {
                        map.put("extraModelList", new String[]{});
                    } else {
                        map.put("extraModelList", type.split(","));
                    }
                    map.put("url", imageURL);
                    String result = HttpManager.getInstance().aigcSyncDetect(map);
                    onResponseDealWith(result, new CompletionCallback<JSONObject>(){
                        @Override
                        public void handler(JSONObject data, AIException error) {
                            if (error == null){
                                try {
                                    if (callback != null){
                                        callback.onResponse(data.toString());
                                    }
                                }catch (Exception e){
                                    if (callback != null){
                                        callback.onFailure(parserNetworkThrow(e));
                                    }
                                }
                            }else {
                                if (callback != null){
                                    callback.onFailure(error);
                                }
                            }
                        }
                    });
                } catch (final Exception e) {
                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                        @Override
                        public void handler() {
                            if (callback != null){
                                callback.onFailure(parserNetworkThrow(e));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 上传日志
     */
    public static void uploadLog(final Context context, final  List<BusinessLogInfo> list){
        // Compares against the no-network label from NetworkUtil. With no network, nothing is sent
        // or deleted, and the method returns without touching the list.
        if (!NetworkUtil.getNetWorkType(context).equals("无网络")){
            ThreadPool.getInstant().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<BizLogRequest.BizLog> bizLogs = new ArrayList<>();
                        for (BusinessLogInfo info :
                                list) {
                            // Every entry's uploadTime is set to the current time in "yyyy-MM-dd
                            // HH:mm:ss" form. This changes the caller's objects in place, even if
                            // the upload later fails.
                            info.setUploadTime(XwTimeUtils.paseStamp2Date(String.valueOf(System.currentTimeMillis()),"yyyy-MM-dd HH:mm:ss"));
                            // BusinessLogInfo objects go straight into a List of BizLog, so
                            // BusinessLogInfo must be a BizLog subtype for this to compile.
                            bizLogs.add(info);
                        }
                        BizLogRequest request = new BizLogRequest();
                        request.setBizLogs(bizLogs);
                        String body = HttpManager.getInstance().uploadBizLog(request);
                        LogUtils.d(body);
                        // A body without "status", such as a bare "500", is ignored, and no rows
                        // are deleted.
                        if (!body.contains("status")){
                            return;
                        }
                        JSONObject jsonObject = new JSONObject(body);
                        int status = jsonObject.getInt("status");
                        // Only status 1 deletes rows. Each entry is deleted from the local
                        // database by its id, one call per entry.
                        if (status == 1){
                            for (final BusinessLogInfo info : list) {
                                XwAiSdkSQLFunction.delete(context, new Object[]{info.getId()});
                            }
                        }
                    }catch (Exception e){
                        // Any exception, from the request, parsing or a delete, is only logged.
                        // Rows not yet deleted stay in the database, so a delete that throws
                        // midway leaves the earlier entries removed and the later ones kept.
                        LogUtils.d(e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Maps exceptions to user-facing AIExceptions. UnknownHostException, UnknownServiceException
     * and SSLHandshakeException give the network message with code 10000. ConnectException gives
     * the server message, also with 10000. Anything else, such as SocketTimeoutException or
     * JSONException, gives the network message with 10003.
     */
    private static AIException parserNetworkThrow(Exception e) {
        if (e instanceof UnknownHostException || e instanceof UnknownServiceException || e instanceof SSLHandshakeException) {
            return new AIException("哎哟，网络开小差了！请重试", 10000);
        } else if (e instanceof ConnectException) {
            return new AIException("哎哟，服务器开小差了！请稍后再试", 10000);
        }
        return new AIException("哎哟，网络开小差了！请重试", 10003);
    }

}
