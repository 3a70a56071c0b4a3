/*
 * Static entry points for a detection flow. A photo or video is captured through PhotoService, an
 * image is optionally rotated and compressed on a ThreadPool worker, and the file goes to the
 * caller's callback for upload. The uploaded URL is then sent to a BizRequest detection call, and
 * an AIDetectResult or AIVideoDetectResult is reported back. The private prepareDetect and
 * prepareVideoDetect carry the capture-upload-detect chain, and the public overloads supply the
 * detection request or start from an existing image URL. Results routed through ReviewActivity are
 * reported from its static setCallback hook. Helpers cover cache clearing, in-place compression,
 * result review, business-log upload and version lookup.
 */
package net.dalrezo.aidetect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ixrenix.enginesdk.http.bean.Location;
import com.ixrenix.enginesdk.http.common.HttpManager;
import com.ixrenix.enginesdk.http.reqt.BizLogRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.dalrezo.aidetect.bean.AIDetectResult;
import net.dalrezo.aidetect.bean.AIException;
import net.dalrezo.aidetect.bean.AIVideoDetectResult;
import net.dalrezo.aidetect.bean.JsResultBean;
import net.dalrezo.aidetect.db.XwAiSdkSQLFunction;
import net.dalrezo.aidetect.interfaces.AIDetectCallback;
import net.dalrezo.aidetect.interfaces.AIDetectCallback2;
import net.dalrezo.aidetect.interfaces.AIFakeDetectCallback;
import net.dalrezo.aidetect.interfaces.AIFakeDetectCallback2;
import net.dalrezo.aidetect.interfaces.AIVideoDetectCallback;
import net.dalrezo.aidetect.interfaces.CameraCallback;
import net.dalrezo.aidetect.interfaces.CameraListCallback;
import net.dalrezo.aidetect.interfaces.CameraMixListCallback;
import net.dalrezo.aidetect.interfaces.CompressFileCallback;
import net.dalrezo.aidetect.interfaces.HttpRequestCallback;
import net.dalrezo.aidetect.interfaces.PhotoCallback;
import net.dalrezo.aidetect.interfaces.PhotosLocationCallback;
import net.dalrezo.aidetect.interfaces.RecorderActivityFinish;
import net.dalrezo.aidetect.interfaces.SceneCameraCallback;
import net.dalrezo.aidetect.interfaces.ServerDetectCallback;
import net.dalrezo.aidetect.interfaces.ServerVideoDetectCallback;
import net.dalrezo.aidetect.ui.ReviewActivity;
import net.dalrezo.aidetect.utils.DecodeImage;
import net.dalrezo.aidetect.utils.LogUtils;
import net.dalrezo.aidetect.utils.MainThread;
import net.dalrezo.aidetect.utils.NetworkUtil;
import net.dalrezo.aidetect.utils.ThreadPool;
import net.dalrezo.aidetect.utils.XwTimeUtils;
import net.dalrezo.aidetect.utils.compressimage.CompressImage;
import net.dalrezo.aidetect.utils.compressimage.CompressOption;
import net.dalrezo.aidetect.utils.photo.PhotoService;
import net.dalrezo.aidetect.utils.photo.util.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class holds no fields. Every method is static and keeps its per-call state, such as the
 * progress view, paths and identityId, in locals captured by its anonymous callbacks, so
 * overlapping calls share no state here.
 */
public class AIDetect {

    /**
     * 准备识别，打开相机拍照，然后上传图片，最后服务器识别
     *
     * @param activity       调用该接口的activity
     * @param waterTempString 写入识别结果的 waterTmep 字段
     * @param aicompress       0或大于2：sdk内部压缩，1：按尺寸压缩，2：不压缩，只纠正方向
     */
    private static void prepareDetect(Activity activity,
                                     AIDetectCallback callback,
                                     String identityId,
                                     String waterTempString,
                                     int aicompress,
                                     ServerDetectCallback serverCallback) {
        // Passes "0" as htmlOpenType, so flows started through this overload never open
        // ReviewActivity. They report as soon as detection returns.
        prepareDetect(activity, callback, identityId, waterTempString, "0", aicompress, serverCallback);
    }


    /**
     * 准备识别，打开相机拍照，然后上传图片，最后服务器识别
     *
     * @param activity       调用该接口的activity
     * @param waterTempString 写入识别结果的 waterTmep 字段
     * @param htmlOpenType    为2时打开ReviewActivity展示结果
     * @param aicompress       0或大于2：sdk内部压缩，1：按尺寸压缩，2：不压缩，只纠正方向
     */
    private static void prepareDetect(Activity activity,
                                     AIDetectCallback callback,
                                     String identityId,
                                     String waterTempString,
                                     String htmlOpenType,
                                     int aicompress,
                                     ServerDetectCallback serverCallback) {
        // The same name is given to openCamera and used by the replace on the worker thread;
        // changing one without the other changes which path gets compressed and uploaded.
        String name = identityId + ".jpg";
        // The config's isCustomCamera value and the fixed false argument go straight to
        // openCamera; getPhotoWithLocation is the caller that passes true here.
        PhotoService.openCamera(activity, XwAiSdk.getInstance().getConfig().isCustomCamera(), name, false, new CameraCallback() {
            @Override
            public void didFinishTakingPhoto(String imagePath, Location location) {
                // The progress view is presented on the thread that delivers didFinishTakingPhoto,
                // before the worker starts. The returned Object is opaque here and is only handed
                // back to dismissProgressView and startUploadImage.
                final Object progressDialog = callback.presentProgressView(activity);
                // Decoding, rotation and compression run on a ThreadPool worker. The dismiss and
                // completion calls issued from this chain go through MainThread.postIfNeed, except
                // the completion inside reviewActivityFinish, which runs wherever ReviewActivity
                // calls it.
                ThreadPool.getInstant().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The capture was saved under identityId + ".jpg", so this replace
                            // maps the name to itself and saveTmpFileName equals imagePath. Mode 0
                            // therefore compresses over the capture, and every mode uploads the
                            // captured file's path.
                            String saveTmpFileName = imagePath.replace(name, identityId + ".jpg");
                            Bitmap bitmap1 = null;
                            // The angle is read before any branch rewrites the file, and a
                            // non-zero value selects the rotating decode in every mode.
                            int angel = DecodeImage.getRotateAngle(imagePath);

                            // A negative aicompress matches none of the three branches. bitmap1
                            // then stays null and the flow ends in the compression-error report
                            // below without touching the file.
                            if (aicompress == 0 || aicompress > 2) {
                                Bitmap bm = null;
                                if (angel != 0) {//照片照歪的情况下
                                    bm = DecodeImage.autoRotationBitmap(imagePath);
                                } else {
                                    bm = DecodeImage.fromFile(imagePath);
                                }
                                // SizeRatio receives bm's own width and height plus the quality
                                // from the XwAiSdk config. A null bm from either decoder throws at
                                // getWidth and ends in the catch block's compression-error report.
                                CompressImage.compressBitmapToFile(bm, saveTmpFileName, new CompressOption.SizeRatio(
                                        bm.getWidth(), bm.getHeight(), XwAiSdk.getInstance().getConfig().getQuality()));
                                // bitmap1 is set only after the file has been written, so a
                                // non-null bitmap1 tells the check below that this branch
                                // finished.
                                bitmap1 = bm;
                            } else if (aicompress == 1) {

                                // BitmapFactory.decodeFile returns null for a file it cannot
                                // decode. With a zero angle, that null reaches getHeight below and
                                // throws, and the catch block reports it as the compression error.
                                bitmap1 = BitmapFactory.decodeFile(imagePath);
                                if (angel != 0) {
                                    // 按拍摄角度旋转
                                    bitmap1 = DecodeImage.setRotateAngle(angel, bitmap1);
                                }
                                // Both sides of the rotated bitmap must be under 2800 pixels to
                                // take the fixed 1.5 target. For example, 2000 x 1500 goes to
                                // compressBmpImageToTarget, while 3000 x 2000 takes the scaling
                                // variant because its width is not below 2800.
                                if (bitmap1.getHeight() < 2800 && bitmap1.getWidth() < 2800) {
                                    FileUtil.compressBmpImageToTarget(imagePath, bitmap1, 1.5);
                                } else {
                                    // 尺寸较大时按比例压缩
                                    FileUtil.compressBmpImageToTargetScale(imagePath, bitmap1);
                                }


                            } else if (aicompress == 2) {
                                // Mode 2 rewrites the file only when the angle is non-zero. With a
                                // zero angle the file stays as captured, and the decode only
                                // serves the null check below.
                                bitmap1 = BitmapFactory.decodeFile(imagePath);
                                if (angel != 0) {
                                    // 按拍摄角度旋转
                                    bitmap1 = DecodeImage.setRotateAngle(angel, bitmap1);
                                    // 角度修复后的图片覆盖原来图片
                                    FileUtil.saveBitmapFile(bitmap1, imagePath);
                                }
                            }

                            // Null arrives here when no branch matched or when the mode-2 decode
                            // produced null. The report names the capture path and has no URL.
                            if (bitmap1 == null) {
                                LogUtils.e("bm is NULL");
                                MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                                    @Override
                                    public void handler() {
                                        callback.dismissProgressView(progressDialog);
                                        AIDetectResult result = new AIDetectResult<>(null, imagePath, null, identityId);
                                        callback.completionHandler(result, new AIException("压缩图片出错"));
                                    }
                                });
                                // Returning here keeps the upload from starting. The progress view
                                // is dismissed by the posted handler, not by this worker.
                                return;
                            }
                            // The pixels are released before the upload because only the path is
                            // handed on; bitmap1 must not be used after this call.
                            bitmap1.recycle();
                            // startUploadImage is invoked on the worker thread. Its handler body
                            // is reposted through MainThread.postIfNeed, so the server detection
                            // and the upload error report start on the main thread whichever
                            // thread the uploader calls back on.
                            callback.startUploadImage(saveTmpFileName, identityId, progressDialog, new AIDetectCallback.FinishUploadImage() {
                                @Override
                                public void handler(final String imageURL, final AIException uploadError) {
                                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                                        @Override
                                        public void handler() {
                                            // A null uploadError is the only success signal.
                                            // imageURL is not checked and is passed to
                                            // startServerDetect as it is, even when null or empty.
                                            if (uploadError == null) {
                                                // The identityId given here is this method's own, so
                                                // the startServerDetect implementations in the
                                                // skuDetect overloads receive the id that named the
                                                // capture.
                                                serverCallback.startServerDetect(imageURL, identityId, new ServerDetectCallback.FinishServerDetect() {
                                                    @Override
                                                    public void handler(final String detectResult, final AIException detectError) {
                                                        MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                                                            @Override
                                                            public void handler() {
                                                                // Success and failure both dismiss the progress view
                                                                // before completionHandler, so callers find the view
                                                                // gone when their handler runs.
                                                                if (detectError == null) {
                                                                    callback.dismissProgressView(progressDialog);
                                                                    // modifyDisplayDetectResult is the caller's hook for
                                                                    // rewriting the raw server text. Its return value,
                                                                    // not detectResult, is what each completion in this
                                                                    // branch carries.
                                                                    String displayResult = callback.modifyDisplayDetectResult(detectResult);
                                                                    // When the config sets isCloseDetectDetail, the
                                                                    // waterTmep merge and ReviewActivity are skipped and
                                                                    // displayResult is reported at once.
                                                                    if (XwAiSdk.getInstance().getConfig().isCloseDetectDetail()) {
                                                                        AIDetectResult result = new AIDetectResult<>(imageURL, saveTmpFileName, displayResult, identityId);
                                                                        callback.completionHandler(result, null);
                                                                    } else {
                                                                        // finalResult defaults to displayResult, so text
                                                                        // that does not parse as a JSON object reaches
                                                                        // ReviewActivity unchanged. Only the intent extra
                                                                        // gets the waterTmep field; both completions below
                                                                        // carry displayResult.
                                                                        String finalResult = displayResult;
                                                                        try {
                                                                            JSONObject jsonObject = new JSONObject(displayResult);
                                                                            jsonObject.put("waterTmep", waterTempString);
                                                                            finalResult = jsonObject.toString();
                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                        // htmlOpenType must be non-null: equals on null
                                                                        // would throw inside the posted handler, outside the
                                                                        // worker's catch. Any value other than "2",
                                                                        // including the "0" from the shorter overload,
                                                                        // completes immediately without ReviewActivity.
                                                                        if (htmlOpenType.equals("2")) {
                                                                            Intent intent = new Intent(activity, ReviewActivity.class);
                                                                            intent.putExtra("result", finalResult);
                                                                            activity.startActivity(intent);
                                                                            // The callback is registered after startActivity,
                                                                            // and completion waits until ReviewActivity calls
                                                                            // reviewActivityFinish. If that call never comes,
                                                                            // completionHandler is never called for this
                                                                            // detection.
                                                                            ReviewActivity.setCallback(new ReviewActivity.Callback() {
                                                                                @Override
                                                                                public void reviewActivityFinish(JsResultBean jsResultBean) {
                                                                                    AIDetectResult result = new AIDetectResult<>(imageURL, saveTmpFileName, displayResult, identityId);
                                                                                    // A null jsResultBean leaves the result without a
                                                                                    // review verdict or reason, but the completion still
                                                                                    // fires with the server text.
                                                                                    if (jsResultBean != null) {
                                                                                        result.setResult(jsResultBean.isResult());
                                                                                        result.setReason(jsResultBean.getReason());
                                                                                    }
                                                                                    callback.completionHandler(result, null);
                                                                                }
                                                                            });
                                                                        } else {
                                                                            AIDetectResult result = new AIDetectResult<>(imageURL, saveTmpFileName, displayResult, identityId);
                                                                            callback.completionHandler(result, null);
                                                                        }
                                                                    }
                                                                } else {
                                                                    // The failure result keeps imageURL and
                                                                    // saveTmpFileName because the upload succeeded, but
                                                                    // it has no detection text.
                                                                    callback.dismissProgressView(progressDialog);
                                                                    AIDetectResult result = new AIDetectResult<>(imageURL, saveTmpFileName, null, identityId);
                                                                    callback.completionHandler(result, detectError);
                                                                }
                                                            }
                                                        });
                                                    }
                                                });
                                            } else {
                                                // On upload failure the result reports the local
                                                // file with a null URL and a null result, and
                                                // startServerDetect is never called.
                                                callback.dismissProgressView(progressDialog);
                                                AIDetectResult result = new AIDetectResult<>(null, saveTmpFileName, null, identityId);
                                                callback.completionHandler(result, uploadError);
                                            }
                                        }
                                    });
                                }
                            });
                        } catch (Exception e) {
                            // Any exception thrown in this task, including from starting the
                            // upload, is reported as a compression error with the capture path.
                            // This report is posted through MainThread.
                            MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                                @Override
                                public void handler() {
                                    callback.dismissProgressView(progressDialog);
                                    // The catch report names imagePath, which in this method is
                                    // the same string as saveTmpFileName.
                                    AIDetectResult result = new AIDetectResult<>(null, imagePath, null, identityId);
                                    callback.completionHandler(result, new AIException("压缩图片出错"));
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * 准备识别，录视频，然后上传视频，最后服务器识别
     */
    private static void prepareVideoDetect(Activity activity, String htmlOpenType, String videoName,
                                            AIVideoDetectCallback callback,
                                            ServerVideoDetectCallback serverCallback) {
        // videoName goes to openVideo unchanged. The finished recorder hands back a video path and
        // an image path, and both travel with each result built below.
        PhotoService.openVideo(activity, videoName, new RecorderActivityFinish() {
            @Override
            public void recorderActivityFinish(String path, String imagePath) {
                // As in prepareDetect, the progress view is presented on the thread that delivers
                // recorderActivityFinish and is dismissed later by the posted handlers.
                final Object progressDialog = callback.presentProgressView(activity);
                ThreadPool.getInstant().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Video gets no compression: the recorded file goes straight to
                        // startUploadVideo from the worker, and the upload handler is reposted
                        // with MainThread.postIfNeed.
                        callback.startUploadVideo(path, imagePath, progressDialog, new AIVideoDetectCallback.FinishUploadVideo() {
                            @Override
                            public void handler(final String videoUrl, final AIException uploadVideoError) {
                                MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                                    @Override
                                    public void handler() {
                                        // A non-null upload error ends the flow. The result
                                        // carries whatever videoUrl the uploader supplied and no
                                        // detection text.
                                        if (uploadVideoError != null) {
                                            callback.dismissProgressView(progressDialog);
                                            AIVideoDetectResult result = new AIVideoDetectResult<>(videoUrl, path, imagePath, null);
                                            callback.completionHandler(result, uploadVideoError);
                                            return;
                                        }

                                        serverCallback.startVideoServerDetect(videoUrl, new ServerVideoDetectCallback.FinishServerDetect() {
                                            @Override
                                            public void handler(final String detectResult, final AIException detectVideoError) {
                                                MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                                                    @Override
                                                    public void handler() {
                                                        // On success the view is always dismissed, but
                                                        // completionHandler runs only when htmlOpenType
                                                        // equals "1". Any other non-null value reports
                                                        // nothing, and a null htmlOpenType throws at equals.
                                                        if (detectVideoError == null) {
                                                            callback.dismissProgressView(progressDialog);
                                                            String displayResult = callback.modifyDisplayDetectResult(detectResult);
                                                            if (htmlOpenType.equals("1")) {
                                                                AIVideoDetectResult result = new AIVideoDetectResult<>(videoUrl, path, imagePath, displayResult);
                                                                callback.completionHandler(result, null);
                                                            }
                                                        } else {
                                                            callback.dismissProgressView(progressDialog);
                                                            // The failure result carries detectResult as its
                                                            // text. skuVideoDetect's request passes null
                                                            // alongside its error, so that text is null there.
                                                            AIVideoDetectResult result = new AIVideoDetectResult<>(videoUrl, path, imagePath, detectResult);
                                                            callback.completionHandler(result, detectVideoError);
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });

                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 打开相机，拍照，返回照片路径
     *  @param activity
     * @param photoCallback
     */
    public static void getCameraImg(Activity activity, final PhotoCallback<String> photoCallback) {
        // A random UUID name keeps successive captures apart. The path is returned as captured,
        // with no rotation or compression, and the location from the camera is dropped.
        String name = UUID.randomUUID().toString() + ".jpg";
        PhotoService.openCamera(activity, XwAiSdk.getInstance().getConfig().isCustomCamera(), name, false, new CameraCallback() {
            @Override
            public void didFinishTakingPhoto(final String imagePath, final Location location) {
                photoCallback.callback(imagePath);
            }
        });
    }

    /**
     * 打开相机，拍照，返回照片路径列表
     *  @param activity
     * @param photosCallback
     */
    public static void getCameraImgList(Activity activity, final PhotoCallback<List<String>> photosCallback) {
        // The list is forwarded exactly as PhotoService delivers it, and no file in it is
        // processed here.
        PhotoService.openCameras(activity, new CameraListCallback() {
            @Override
            public void didFinishTakingPhotos(List<String> photoList) {
                photosCallback.callback(photoList);
            }
        });
    }

    /**
     * SKU识别
     *
     * @param activity       调用该接口的activity
     * @param type           识别的类型
     * @param waterTempString 写入识别结果的 waterTmep 字段
     * @param aicompress       0或大于2：sdk内部压缩，1：按尺寸压缩，2：不压缩，只纠正方向
     */

    public static void skuDetect(String price,Activity activity,
                                 String type,
                                 String identityId,
                                 String waterTempString,
                                 String batchId,
                                 Map<String, Object> customDetectParams,
                                 int aicompress,
                                 AIDetectCallback callback) {
        // This overload passes no htmlOpenType, so the shorter prepareDetect supplies "0" and the
        // result never goes through ReviewActivity. batchId and customDetectParams reach only the
        // detection request.
        AIDetect.prepareDetect(activity, callback, identityId, waterTempString, aicompress,new ServerDetectCallback() {
            @Override
            public void startServerDetect(String imageURL, String identityId, final FinishServerDetect finish) {
                // BizRequest's callbacks map onto FinishServerDetect as (result, null) or (null,
                // error). prepareDetect reposts that handler to the main thread, so no thread
                // switch is made here.
                BizRequest.skuDetect(price,type, imageURL, identityId,batchId,customDetectParams, new HttpRequestCallback<String>() {
                    @Override
                    public void onFailure(AIException aiException) {
                        // toString is called on aiException, so a null error from BizRequest would
                        // throw here before finish runs.
                        LogUtils.e(aiException.toString());
                        finish.handler(null, aiException);
                    }

                    @Override
                    public void onResponse(String result) {
                        finish.handler(result, null);
                    }
                });
            }
        });
    }

    /**
     * 上传图片，直接返回sku识别结果
     * @param activity
     * @param imageURL 图片url
     * @param waterTempString 写入识别结果的 waterTmep 字段
     * @param htmlOpenType      为2时在ReviewActivity关闭后返回结果
     */
    public static void skuDetect(String type,
                                 Activity activity,
                                 String imageURL,
                                 String shopCount,
                                 String identityId,
                                 String waterTempString,
                                 String htmlOpenType,
                                 final AIDetectCallback2 callback){
        // No capture or upload happens here: imageURL is an image that is already uploaded. Both
        // BizRequest callbacks dismiss the view, and they are not reposted through MainThread, so
        // they run on whatever thread BizRequest calls them on.
        final Object progressDialog = callback.presentProgressView(activity);
        BizRequest.skuDetect(type,shopCount, imageURL, identityId, new HttpRequestCallback<String>() {
            @Override
            public void onFailure(AIException aiException) {
                LogUtils.e(aiException.toString());
                callback.dismissProgressView(progressDialog);
                // The failure result has no local path, because this flow never had a file, and no
                // detection text.
                AIDetectResult result = new AIDetectResult<>(imageURL, null, null, identityId);
                callback.completionHandler(result, aiException);
            }

            @Override
            public void onResponse(String result) {
                callback.dismissProgressView(progressDialog);
                // If displayResult does not parse, the catch calls modifyDisplayDetectResult a
                // second time on the same raw result, so the hook must tolerate being called
                // twice. finalResult is then that second return value, without waterTmep.
                String displayResult = callback.modifyDisplayDetectResult(result);
                String finalResult = displayResult;
                try {
                    JSONObject jsonObject = new JSONObject(displayResult);
                    jsonObject.put("waterTmep", waterTempString);
                    finalResult = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    displayResult = callback.modifyDisplayDetectResult(result);
                    finalResult = displayResult;
                }

                // ReviewActivity opens for every htmlOpenType in this overload; htmlOpenType only
                // decides whether completion waits for it.
                Intent intent = new Intent(activity, ReviewActivity.class);
                intent.putExtra("result", finalResult);
                activity.startActivity(intent);
                // finalResult1 is an effectively final copy that the anonymous Callback can
                // capture; finalResult itself is reassigned in the catch.
                String finalResult1 = finalResult;
                // "2" defers completion to reviewActivityFinish. Any other non-null value reports
                // finalResult while ReviewActivity is still showing. Both paths carry finalResult,
                // which includes waterTmep when parsing succeeded.
                if (htmlOpenType.equals("2")){
                    ReviewActivity.setCallback(new ReviewActivity.Callback() {
                        @Override
                        public void reviewActivityFinish(JsResultBean jsResultBean) {
                            AIDetectResult result2 = new AIDetectResult<>(imageURL, null, finalResult1, identityId);
                            if (jsResultBean != null) {
                                result2.setResult(jsResultBean.isResult());
                                result2.setReason(jsResultBean.getReason());
                            }
                            callback.completionHandler(result2, null);
                        }
                    });
                }else {
                    AIDetectResult result3 = new AIDetectResult<>(imageURL, null, finalResult, identityId);
                    callback.completionHandler(result3, null);
                }
            }
        });
    }

    /**
     * 防假查询
     *  @param activity 调用该接口的activity
     * @param identityId  任务id
     * @param imageURL   图片的url地址
     */
    public static void fakePhotoDetect(Activity activity, final String identityId, String imageURL, AIFakeDetectCallback2 callback){
        // Checks an image that is already uploaded. BizRequest.fakePhoto answers with a Boolean
        // that becomes the result's third argument. On failure that slot is false rather than
        // null, so callers must read the error to tell a failed check from a false answer.
        final Object progressDialog = callback.presentProgressView(activity);
        BizRequest.fakePhoto(imageURL, new HttpRequestCallback<Boolean>() {
            @Override
            public void onFailure(AIException aiException) {
                LogUtils.e(aiException.toString());
                callback.dismissProgressView(progressDialog);
                AIDetectResult result2 = new AIDetectResult<>(imageURL, null, false, identityId);
                callback.completionHandler(result2, aiException);
            }

            @Override
            public void onResponse(Boolean isFake) {
                // The result is built before the view is dismissed. isFake is passed through
                // unchanged, so a null Boolean from the request stays null.
                AIDetectResult result = new AIDetectResult<>(imageURL, null, isFake, identityId);
                callback.dismissProgressView(progressDialog);
                callback.completionHandler(result, null);
            }
        });
    }

    /**
     * SKU识别
     *
     * @param activity       调用该接口的activity
     * @param type           识别的类型
     * @param waterTempString 写入识别结果的 waterTmep 字段
     * @param htmlOpenType    为2时打开ReviewActivity展示结果
     * @param aicompress       0或大于2：sdk内部压缩，1：按尺寸压缩，2：不压缩，只纠正方向
     */

    public static void skuDetect(String price,final Activity activity,
                                 String type,
                                 String identityId,
                                 String waterTempString,
                                 final String htmlOpenType,
                                 int aicompress,
                                 final AIDetectCallback callback) {
        // Same capture flow as the batch overload, but htmlOpenType is passed through. With "2",
        // the merged result goes to ReviewActivity and completion waits for it, unless the config
        // sets isCloseDetectDetail. The request here carries no batchId or custom parameters.
        prepareDetect(activity, callback, identityId, waterTempString, htmlOpenType,aicompress, new ServerDetectCallback() {
            @Override
            public void startServerDetect(String imageURL, String identityId, final FinishServerDetect finish) {
                BizRequest.skuDetect(price,type, imageURL, identityId, new HttpRequestCallback<String>() {
                    @Override
                    public void onFailure(AIException aiException) {
                        LogUtils.e(aiException.toString());
                        finish.handler(null, aiException);
                    }

                    @Override
                    public void onResponse(String result) {
                        finish.handler(result, null);
                    }
                });
            }
        });
    }

    /**
     * sku视频识别
     * @param activity       调用该接口的activity
     * @param htmlOpenType    为1时返回识别结果
     */

    public static void skuVideoDetect(final Activity activity,
                                 final String htmlOpenType,
                                      String videoShopCount,
                                 final AIVideoDetectCallback callback) {
        // videoShopCount is handed to prepareVideoDetect as its videoName argument, which reaches
        // openVideo. htmlOpenType must be "1" for a successful detection to reach
        // completionHandler.
        prepareVideoDetect(activity,htmlOpenType,videoShopCount ,callback,
                new ServerVideoDetectCallback() {
                    @Override
                    public void startVideoServerDetect(String videoUrl, final FinishServerDetect finish) {
                        // The detection request gets only the uploaded video URL; the recorded
                        // paths stay in prepareVideoDetect for the result.
                        BizRequest.videoDetect(videoUrl, new HttpRequestCallback<String>() {
                            @Override
                            public void onFailure(AIException aiException) {
                                LogUtils.e(aiException.toString());
                                finish.handler(null, aiException);
                            }

                            @Override
                            public void onResponse(String result) {
                                finish.handler(result, null);
                            }
                        });
                    }
                });
    }

    /**
     * 获取有地址的照片
     * @param activity
     * @param photosCallback
     */
    public static void getPhotoWithLocation(Activity activity, final PhotosLocationCallback photosCallback) {
        String name = UUID.randomUUID().toString() + ".jpg";
        // Differs from getCameraImg only in passing true as openCamera's fourth argument and in
        // forwarding location to the callback instead of dropping it.
        PhotoService.openCamera(activity, XwAiSdk.getInstance().getConfig().isCustomCamera(), name, true, new CameraCallback() {
            @Override
            public void didFinishTakingPhoto(final String imagePath, final Location location) {
                photosCallback.callback(imagePath, location);
            }
        });
    }

    /**
     * Starts from an uploaded imageURL and a caller-supplied url. The url fills the result slot
     * that the capture flows fill with the local file. isFake and waterTmep are merged into the
     * JSON, ReviewActivity is always opened, and completion waits for reviewActivityFinish.
     */
    public static void skuDetect(String price,
                                 final Activity activity,
                                 String type,
                                 final String url,
                                 final String imageURL,
                                 final String identityId,
                                 final boolean isFake,
                                 final String waterTempString,
                                 final AIDetectCallback2 callback) {
        // Both request callbacks dismiss the view first. As in the other overloads that start
        // without a capture, they are not reposted through MainThread.
        final Object progressDialog = callback.presentProgressView(activity);
        BizRequest.skuDetect(price,type, imageURL, identityId, new HttpRequestCallback<String>() {
            @Override
            public void onFailure(AIException aiException) {
                LogUtils.e(aiException.toString());
                callback.dismissProgressView(progressDialog);
                AIDetectResult result = new AIDetectResult<>(imageURL, url, null, identityId);
                callback.completionHandler(result, aiException);
            }

            @Override
            public void onResponse(String result) {
                callback.dismissProgressView(progressDialog);
                String displayResult = callback.modifyDisplayDetectResult(result);
                String finalResult = displayResult;
                try {
                    // Both extra fields go into the same object. If displayResult does not parse,
                    // neither field is added, and the catch substitutes the output of a second
                    // modifyDisplayDetectResult call.
                    JSONObject jsonObject = new JSONObject(displayResult);
                    jsonObject.put("isFake", isFake);
                    jsonObject.put("waterTmep", waterTempString);
                    finalResult = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    displayResult = callback.modifyDisplayDetectResult(result);
                    finalResult = displayResult;
                }

                Intent intent = new Intent(activity, ReviewActivity.class);
                intent.putExtra("result", finalResult);
                activity.startActivity(intent);
                String finalResult1 = finalResult;
                // Completion happens only through this callback; this overload has no immediate
                // report, so a ReviewActivity that never finishes leaves the caller without a
                // result.
                ReviewActivity.setCallback(new ReviewActivity.Callback() {
                    @Override
                    public void reviewActivityFinish(JsResultBean jsResultBean) {
                        AIDetectResult result = new AIDetectResult<>(imageURL, url, finalResult1, identityId);
                        if (jsResultBean != null) {
                            result.setResult(jsResultBean.isResult());
                            result.setReason(jsResultBean.getReason());
                        }
                        callback.completionHandler(result, null);
                    }
                });
            }
        });
    }

    /**
     * Like the previous overload, except that ReviewActivity opens only for htmlOpenType "2". Any
     * other non-null value reports finalResult at once, without showing anything.
     */
    public static void skuDetect(String price,
                                 Activity activity,
                                 String type,
                                 final String url,
                                 String imageURL,
                                 String identityId,
                                 final boolean isFake,
                                 final String waterTempString,
                                 String htmlOpenType,
                                 final AIDetectCallback2 callback) {
        final Object progressDialog = callback.presentProgressView(activity);
        BizRequest.skuDetect(price,type, imageURL, identityId, new HttpRequestCallback<String>() {
            @Override
            public void onFailure(AIException aiException) {
                LogUtils.e(aiException.toString());
                callback.dismissProgressView(progressDialog);
                AIDetectResult result = new AIDetectResult<>(imageURL, url, null, identityId);
                callback.completionHandler(result, aiException);
            }

            @Override
            public void onResponse(String result) {
                callback.dismissProgressView(progressDialog);
                // finalResult is assigned on both the try path and the catch path before use, so
                // it needs no default; finalResult1 below is the copy the Callback can capture.
                String finalResult;
                String displayResult = callback.modifyDisplayDetectResult(result);
                try {
                    JSONObject jsonObject = new JSONObject(displayResult);
                    jsonObject.put("isFake", isFake);
                    jsonObject.put("waterTmep", waterTempString);
                    finalResult = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    finalResult = callback.modifyDisplayDetectResult(result);
                }

                if (htmlOpenType.equals("2")){
                    Intent intent = new Intent(activity, ReviewActivity.class);
                    intent.putExtra("result", finalResult);
                    activity.startActivity(intent);
                    String finalResult1 = finalResult;
                    ReviewActivity.setCallback(new ReviewActivity.Callback() {
                        @Override
                        public void reviewActivityFinish(JsResultBean jsResultBean) {
                            AIDetectResult result2 = new AIDetectResult<>(imageURL, url, finalResult1, identityId);
                            if (jsResultBean != null) {
                                result2.setResult(jsResultBean.isResult());
                                result2.setReason(jsResultBean.getReason());
                            }
                            callback.completionHandler(result2, null);
                        }
                    });
                }else {
                    AIDetectResult result2 = new AIDetectResult<>(imageURL, url, finalResult, identityId);
                    callback.completionHandler(result2, null);
                }
            }
        });
    }

    /**
     * Captures a photo and processes it by aicompress as prepareDetect does. The upload goes
     * through the callback without an identityId, and the uploaded URL is checked with
     * BizRequest.fakePhoto. Upload and check failures report false as the value, while null-bitmap
     * and exception failures report null with the capture path.
     */
    public static void fakePhotoDetect(final Activity activity, final String  identityId, int aicompress, final AIFakeDetectCallback callback){

        // This UUID name is what the replace below looks for. A capture saved under any other name
        // would leave the path unchanged, and mode 0 would then write over the capture.
        String name = UUID.randomUUID().toString() + ".jpg";
        PhotoService.openCamera(activity, XwAiSdk.getInstance().getConfig().isCustomCamera(), name, false, new CameraCallback() {
            @Override
            public void didFinishTakingPhoto(String imagePath, Location location) {
                // The progress view is presented on the thread that delivers the photo, before the
                // worker runs.
                final Object progressDialog = callback.presentProgressView(activity);
                ThreadPool.getInstant().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The capture has a UUID name, so this maps .../<uuid>.jpg to
                            // .../<identityId>.jpg beside it. Mode 0 writes its compressed copy to
                            // that path; modes 1 and 2 work on imagePath, so that is uploaded.
                            String saveTmpFileName = (aicompress == 1 || aicompress == 2) ? imagePath : imagePath.replace(name,identityId + ".jpg");
                            Bitmap bitmap1 = null;
                            // The angle is read before any mode rewrites imagePath, so modes 1 and
                            // 2 rotate from the capture's own orientation.
                            int angel = DecodeImage.getRotateAngle(imagePath);

                            // A negative aicompress matches nothing here either. saveTmpFileName
                            // is then the identityId path, but bitmap1 stays null and the
                            // compression error is reported before any upload.
                            if (aicompress == 0 || aicompress > 2) {
                                Bitmap bm = null;
                                if (angel != 0) {//照片照歪的情况下
                                    bm = DecodeImage.autoRotationBitmap(imagePath);
                                }else {
                                    bm = DecodeImage.fromFile(imagePath);
                                }
                                CompressImage.compressBitmapToFile(bm, saveTmpFileName, new CompressOption.SizeRatio(
                                        bm.getWidth(), bm.getHeight(), XwAiSdk.getInstance().getConfig().getQuality()));
                                bitmap1 = bm;
                            }else if (aicompress == 1) {

                                bitmap1 = BitmapFactory.decodeFile(imagePath);
                                if (angel != 0) {
                                    // 按拍摄角度旋转
                                    bitmap1 = DecodeImage.setRotateAngle(angel, bitmap1);
                                }
                                // The same 2800-pixel rule as prepareDetect applies: both rotated
                                // sides must be below 2800 for the fixed 1.5 target.
                                if (bitmap1.getHeight() < 2800 && bitmap1.getWidth() < 2800) {
                                    FileUtil.compressBmpImageToTarget(imagePath, bitmap1, 1.5);
                                } else {
                                    // 尺寸较大时按比例压缩
                                    FileUtil.compressBmpImageToTargetScale(imagePath, bitmap1);
                                }


                            } else if (aicompress == 2) {
                                bitmap1 = BitmapFactory.decodeFile(imagePath);
                                if (angel != 0) {
                                    // 按拍摄角度旋转
                                    bitmap1 = DecodeImage.setRotateAngle(angel, bitmap1);
                                    // 角度修复后的图片覆盖原来图片
                                    FileUtil.saveBitmapFile(bitmap1, imagePath);
                                }
                            }


                            if (bitmap1 == null) {
                                LogUtils.e("bm is NULL");
                                MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                                    @Override
                                    public void handler() {
                                        callback.dismissProgressView(progressDialog);
                                        AIDetectResult result = new AIDetectResult<>(null, imagePath, null, identityId);
                                        callback.completionHandler(result, new AIException("压缩图片出错"));
                                    }
                                });
                                return;
                            }
                            // The bitmap is recycled before upload as in prepareDetect; only
                            // saveTmpFileName is handed on.
                            bitmap1.recycle();
                            // This upload hook takes no identityId. Its handler is reposted, so
                            // the fake check and the upload error report start on the main thread.
                            callback.startUploadImage(saveTmpFileName, progressDialog, new AIFakeDetectCallback.FinishUploadImage() {
                                @Override
                                public void handler(final String imageURL, final AIException uploadError) {
                                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                                        @Override
                                        public void handler() {
                                            if (uploadError == null) {
                                                // The fakePhoto callbacks are not reposted, so their
                                                // dismiss and completion run on whichever thread
                                                // BizRequest uses.
                                                BizRequest.fakePhoto(imageURL, new HttpRequestCallback<Boolean>() {
                                                    @Override
                                                    public void onFailure(AIException aiException) {
                                                        LogUtils.e(aiException.toString());
                                                        callback.dismissProgressView(progressDialog);
                                                        // A failed check reports false with the uploaded URL
                                                        // and the local file, which matches a real false
                                                        // answer by value; only the error argument separates
                                                        // the two.
                                                        AIDetectResult result2 = new AIDetectResult<>(imageURL, saveTmpFileName, false, identityId);
                                                        callback.completionHandler(result2, aiException);
                                                    }

                                                    @Override
                                                    public void onResponse(Boolean isFake) {
                                                        AIDetectResult result = new AIDetectResult<>(imageURL, saveTmpFileName, isFake, identityId);
                                                        callback.dismissProgressView(progressDialog);
                                                        callback.completionHandler(result, null);
                                                    }
                                                });
                                            } else {
                                                callback.dismissProgressView(progressDialog);
                                                // Upload failure also uses false as the value, with
                                                // a null URL.
                                                AIDetectResult result = new AIDetectResult<>(null, saveTmpFileName, false, identityId);
                                                callback.completionHandler(result, uploadError);
                                            }
                                        }
                                    });
                                }
                            });
                        } catch (final Exception e) {
                            MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                                @Override
                                public void handler() {
                                    callback.dismissProgressView(progressDialog);
                                    // The catch and null-bitmap reports use a null value and name
                                    // imagePath, not saveTmpFileName.
                                    AIDetectResult result = new AIDetectResult<>(null, imagePath, null, identityId);
                                    callback.completionHandler(result, new AIException("压缩图片出错"));
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * 删除sdk缓存文件
     * @param context
     */
    public static void clearCache(final Context context) {
        // Deletion runs on a ThreadPool worker with no completion callback, so the cache may still
        // exist when this method returns.
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                String cachePath = PhotoService.getCachePath(context);
                FileUtil.deleteDirFile(cachePath);
            }
        });
    }

    /**
     * 回看识别结果
     * @param waterTempString
     * @param result
     */
    public static void reviewDetectResult(Activity activity, String waterTempString, String result){
        // No ReviewActivity callback is registered, so nothing is reported back to the caller.
        Intent intent = new Intent(activity, ReviewActivity.class);
        String finalResult = result;
        try {
            // modifyDetectResult first swaps in mergeSkuData.data when status is 1. For example,
            // {"mergeSkuData":{"status":1,"data":{"k":2}}} becomes {"k":2} before waterTmep is
            // added. If the text does not parse, finalResult stays the original result.
            JSONObject jsonObject = new JSONObject(modifyDetectResult(activity, finalResult));
            jsonObject.put("waterTmep", waterTempString);
            finalResult = jsonObject.toString();
        } catch (JSONException e) {
            LogUtils.e(e.getMessage());
        }
        intent.putExtra("result", finalResult);
        activity.startActivity(intent);
    }

    // 取出 mergeSkuData 中识别成功的 data，否则返回原结果
    private static String modifyDetectResult(Context activity, String result){

        // Any JSONException, such as from non-JSON text or from a mergeSkuData or status of the
        // wrong type, falls through to returning the original result.
        try {
            JSONObject jsonObjec = new JSONObject(result);
            // isNull is true for a key that is absent and for an explicit JSON null, so either
            // case returns the original text silently.
            if (!jsonObjec.isNull("mergeSkuData")) {
                JSONObject mergeSkuData = jsonObjec.getJSONObject("mergeSkuData");
                if (!mergeSkuData.isNull("status")) {
                    int status = mergeSkuData.getInt("status");
                    // Only status 1 with a non-null data extracts. Status 1 without data, or any
                    // other status, shows the failure toast and returns the original. A null or
                    // absent status skips the toast.
                    if (status == 1 && !mergeSkuData.isNull("data")) {
                        JSONObject data = mergeSkuData.getJSONObject("data");
                        return data.toString();
                    }else {
                        // activity is used only for this toast.
                        Toast.makeText(activity,"sku识别失败",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (JSONException e) {
            LogUtils.e(e.getMessage());
        }
        return result;
    }

    /**
     * All arguments go to PhotoService.startSceneCameraActivity unchanged; no validation or
     * defaults are applied here.
     */
    public static void startSceneCamera(Activity context, int screenWidth, int screenHeight, int totalTime, int cutType,double ratio, boolean landscape, boolean isShowContrl, int jpgQuality, String filePath, SceneCameraCallback sceneCameraCallback){
        PhotoService.startSceneCameraActivity(context,screenWidth,screenHeight,totalTime,cutType,ratio,landscape,isShowContrl,jpgQuality,filePath,sceneCameraCallback);
    }

    /**
     * A pass-through to PhotoService.startMixCameraActivity; the parameter named
     * sceneCameraCallback here is a CameraMixListCallback.
     */
    public static void startMixCamera(Activity context, int screenWidth, int screenHeight, int totalTime, int cutType,double ratio, boolean landscape, boolean isShowContrl, int jpgQuality, String filePath, int totalNum , boolean isShowAlbum,  CameraMixListCallback sceneCameraCallback){
        PhotoService.startMixCameraActivity(context,screenWidth,screenHeight,totalTime,cutType,ratio,landscape,isShowContrl,jpgQuality,filePath,totalNum, isShowAlbum,sceneCameraCallback);
    }

    /**
     * 压缩图片
     * @param path
     * @param callback
     */
    public static void compressImage(final String path, final int aicompress, final CompressFileCallback callback) {
        // Unlike the capture flows, every mode here works in place on path, and success reports
        // that same path. All callback calls are posted from the worker through
        // MainThread.postIfNeed.
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(path);
                    // A path with no file gets its own failure message, before any decoding.
                    if (!file.exists()) {
                        // Like the other outcomes, this failure is posted through MainThread.
                        MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                            @Override
                            public void handler() {
                                callback.fail(new Exception("图片不存在"));
                            }
                        });
                        return;
                    }


                    int angel = DecodeImage.getRotateAngle(path);
                    Bitmap bm = null;

                    // A negative aicompress matches no branch, so bm stays null and bm.recycle()
                    // below throws. The catch turns that into the generic compression failure, and
                    // the file is left untouched.
                    if (aicompress == 0 || aicompress > 2) {
                        if (angel != 0) {
                            bm = DecodeImage.autoRotationBitmap(path);
                        } else {
                            bm = DecodeImage.fromFile(path);
                        }
                        CompressImage.compressBitmapToFile(bm, path, new CompressOption.SizeRatio(
                                bm.getWidth(), bm.getHeight(), XwAiSdk.getInstance().getConfig().getQuality()));

                    } else if (aicompress == 1) {
                        bm = BitmapFactory.decodeFile(path);
                        if (angel != 0) {
                            // 按拍摄角度旋转
                            bm = DecodeImage.setRotateAngle(angel, bm);
                        }
                        // The same size rule as the capture flows applies: both sides of the
                        // rotated bitmap must be below 2800 for the fixed 1.5 target.
                        if (bm.getHeight() < 2800 && bm.getWidth() < 2800) {
                            FileUtil.compressBmpImageToTarget(path, bm, 1.5);
                        } else {
                            // 尺寸较大时按比例压缩
                            FileUtil.compressBmpImageToTargetScale(path, bm);
                        }


                    } else if (aicompress == 2) {
                        bm = BitmapFactory.decodeFile(path);
                        if (angel != 0) {
                            // 按拍摄角度旋转
                            bm = DecodeImage.setRotateAngle(angel, bm);
                            // 角度修复后的图片覆盖原来图片
                            FileUtil.saveBitmapFile(bm, path);
                        }
                    }

                    // bm must be non-null here. A null from any decode path throws at this call or
                    // earlier and ends in the catch's failure report.
                    bm.recycle();
                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                        @Override
                        public void handler() {
                            callback.success(path);
                        }
                    });
                } catch (Exception e) {
                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                        @Override
                        public void handler() {
                            callback.fail(new Exception("图片压缩出错"));
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds one BizLog from device, app, network and config details plus the caller's fields. The
     * log is stored locally when offline. Otherwise it is uploaded on a worker and stored only if
     * the server answers with a status other than 1.
     */
    public static void setLogBusinessInfo(final Context context, final String createTimeStamp, final String useInterface,
                                          final String errorStep, final String errorLog, final String paramInfo) {
//        获取用户手机信息
        JSONObject phoneJson = new JSONObject();
        // The catch handles only JSONException, from the puts, so other runtime exceptions raised
        // while building the log propagate to the caller.
        try {
            phoneJson.put("手机厂商", Build.BRAND);
            phoneJson.put("手机系统版本", Build.VERSION.RELEASE);
            phoneJson.put("手机型号", Build.MODEL);
            // phoneInfo is the JSON text of the three Build fields, stored in the log as one
            // string.
            String phoneInfo = phoneJson.toString();
//获取appId
            String applicationId = context.getPackageName();
//版本号
            String appVersionName = getAppVersionName(context);
//            网络情况
            String networkInfo = NetworkUtil.getNetWorkType(context);
//            获取操作员账号
            String account = XwAiSdk.getInstance().getConfig().getAccount();
//获取用户信息
            String userInfo = XwAiSdk.getInstance().getConfig().userInfo;
//获取上传时间
            final String uploadTimeStamp = String.valueOf(System.currentTimeMillis());
            final List<BizLogRequest.BizLog> bizLogList = new ArrayList<>();
            final BizLogRequest.BizLog bizLog = new BizLogRequest.BizLog();
            bizLog.setPhoneInfo(phoneInfo);
            bizLog.setAccount(XwAiSdk.getInstance().getConfig().getAccount());
            bizLog.setApplicationId(applicationId);
            bizLog.setAppVersion(appVersionName);
            bizLog.setNetworkInfo(networkInfo);
            bizLog.setUserInfo(userInfo);
            // uploadTime is this millisecond string formatted with the same pattern as createTime;
            // createTimeStamp goes through the same conversion, so it should take the same form.
            bizLog.setUploadTime(XwTimeUtils.paseStamp2Date(uploadTimeStamp, "yyyy-MM-dd HH:mm:ss"));
            bizLog.setSdkVersion("");
            bizLog.setClientTypeCode("android");
            // These constants are repeated in the Log.d text below, so changing one without the
            // other makes the debug line disagree with the uploaded record.
            bizLog.setJavaSdkVersion("2.0.24");
            // uploadSuccess is set to "0" when the log is built, including for logs that are saved
            // locally.
            bizLog.setUploadSuccess("0");
            bizLog.setErrorLog(errorLog);
            bizLog.setErrorStep(errorStep);
            bizLog.setUseInterface(useInterface);

            // TextUtils.isEmpty treats null and "" alike, so either one yields the placeholder
            // text instead of an empty parameter field.
            bizLog.setReceiveParameter(TextUtils.isEmpty(paramInfo) ? "入参空了" : paramInfo);
            bizLog.setCreateTime(XwTimeUtils.paseStamp2Date(createTimeStamp, "yyyy-MM-dd HH:mm:ss"));

            // networkInfo must be non-null. The offline branch writes to the database
            // synchronously on the calling thread, while the online branch moves the network call
            // to a worker.
            if (networkInfo.equals("无网络")) {
//            无网络保存本地,有网络则直接上传
                XwAiSdkSQLFunction.insert(context, bizLog);
            } else {
                ThreadPool.getInstant().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The list is created empty above and receives only this log, so the
                            // re-save loop below writes one record.
                            bizLogList.add(bizLog);
                            BizLogRequest request = new BizLogRequest();
                            request.setBizLogs(bizLogList);
                            //        上传
                            String result = HttpManager.getInstance().uploadBizLog(request);
                            LogUtils.d(result);
                            // A response without the substring status is dropped, and the log is
                            // neither retried nor saved. The check is textual, so status appearing
                            // anywhere in the body passes it.
                            if (!result.contains("status")) {
                                return;
                            }
                            JSONObject resultJson = new JSONObject(result);
                            int status = resultJson.getInt("status");
                            // Any status other than 1, for example 0, saves the log locally;
                            // status 1 drops it.
                            if (status != 1) {
                                for (BizLogRequest.BizLog bizLog : bizLogList) {
                                    XwAiSdkSQLFunction.insert(context, bizLog);
                                }
                            }
                        } catch (Exception e) {
                            // Exceptions from the upload or the JSON parsing are only logged, and
                            // the log is not saved in that case.
                            LogUtils.e(e.getMessage());
                        }
                    }
                });
            }

            // The debug line prints the raw timestamps, not the formatted dates set on the BizLog.
            Log.d("数据获取", "createTime:" + createTimeStamp +
                    "\n useInterface:" + useInterface +
                    "\n errorStep:" + errorStep +
                    "\n errorLog:" + errorLog +
                    "\n receiveParameter:" + paramInfo +
                    "\n phoneInfo:" + phoneInfo +
                    "\n applicationId:" + applicationId +
                    "\n appVersion:" + appVersionName +
                    "\n networkInfo:" + networkInfo +
                    "\n account:" + account +
                    "\n userInfo:" + userInfo +
                    "\n uploadTime:" + uploadTimeStamp +
                    "\n sdkVersion:" +
                    "\n clienttypecode:android" +
                    "\n javaSdkVersion:2.0.24" +
                    "\n uploadSuccess:" + "0" +
                    "\n ");

        } catch (JSONException e) {
            LogUtils.e(e.getMessage());
        }
    }

    /**
     * Returns this package's installed versionName, or "" when it is null or empty or when the
     * package lookup fails. For example, a null versionName returns "" from the inner check.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
//         获取包管理者
            PackageManager pm = context.getPackageManager();
//获取包信息
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            if ((!TextUtils.isEmpty(versionName) && versionName.length() > 0)) {
                return versionName;
            }
            return "";
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(e.getMessage());
        }
        return versionName;
    }

    /**
     * 压缩bmp类型大文件
     *
     * @param currentFile    等待压缩的图片文件
     * @param targetFileSize 期望的目标文件大小
     * @param compressFileCallback 压缩结果回调
     */
    public static void compressBmpFileToTargetSize(File currentFile, long targetFileSize,
                                                   CompressFileCallback compressFileCallback) {
        // Delegates to FileUtil with the same arguments; the thread the callback fires on is
        // decided there, not here.
        FileUtil.compressBmpFileToTargetSize(currentFile, targetFileSize, compressFileCallback);
    }
}
