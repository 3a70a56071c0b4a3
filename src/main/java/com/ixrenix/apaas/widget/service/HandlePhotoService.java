/*
 * Turns a captured photo into a watermarked, size-limited copy and reports the outcome through a
 * HandlePhotoInterface callback. Most public entry points funnel into one of three workers. Each
 * worker first writes watermark fields onto the shared ImageUri.waterMark object, or reuses the
 * ones already there, and later steps read them back. If the watermark text carries an "__error:"
 * marker, it may show a retry/cancel dialog. Otherwise it checks that the files exist and picks
 * decode bounds from the quality. It then runs a Glide load whose WaterMarkTransformation draws
 * the watermark and saves the target file. The result callbacks check the saved file, repoint the
 * ImageUri to it, embed encrypted Exif data and call onSuccess or onFailed.
 */
package com.ixrenix.apaas.widget.service;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.ixrenix.apaas.lbs.LbsOption;
import com.ixrenix.apaas.lbs.QuaroraLBSService;
import com.ixrenix.apaas.lbs.QuaroraLBSType;
import com.ixrenix.apaas.lbs.location.LocationValue;
import com.ixrenix.apaas.photolib.camerax.WaterMarkBean;
import com.ixrenix.apaas.photolib.core.ImageOption;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.core.WaterMark;
import com.ixrenix.apaas.photolib.util.PhotoUtils;
import com.ixrenix.apaas.photolib.util.WaterMarkHandler;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.FileUtil;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.bean.PhotoSize;
import com.ixrenix.apaas.widget.log.SystemCameraLog;
import com.ixrenix.apaas.widget.util.RSA;
import com.ixrenix.apaas.widget.util.WaterMarkLog;
import com.ixrenix.apaas.widget.view.photo.PhotoQuality;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds no per-instance state: every method is static, and each call builds its own dialog, weak
 * references and callbacks, so concurrent calls share nothing but the ImageUri objects callers
 * pass in.
 */
public class HandlePhotoService {
    private static final String TAG = "com.ixrenix.apaas.widget.service.HandlePhotoService";

    /**
     * Simplest entry: wraps the fixed string in a WaterMarkHandler, passes null style and
     * position, and uses composite "blended". That composite makes needWaterMark return true, so
     * the watermark is drawn. Album-free is false and a progress dialog is shown.
     */
    public static void handlePhoto(@NonNull ImageUri sourceUri, @NonNull Context context, String waterMark, PhotoQuality quality, boolean backupPic, HandlePhotoService.HandlePhotoInterface photoInterface) {
        handlePhoto(sourceUri, context, new WaterMarkHandler() {
                    @Override
                    public String makeWaterMark() {
                        return waterMark;
                    }
                }, null, null, "blended",
                quality, false, backupPic,
                photoInterface);
    }

    /**
     * @param waterMarkStyle     水印样式
     * @param waterMarkPosition  水印位置
     * @param waterMarkComposite 水印模式，叠加水印：blended
     * @param quality            图片质量
     */
    public static void handlePhoto(@Nullable ImageUri sourceUri,
                                   @NonNull Context context,
                                   WaterMarkHandler waterMarkHandler,
                                   String waterMarkStyle,
                                   String waterMarkPosition,
                                   String waterMarkComposite,
                                   PhotoQuality quality,
                                   boolean waterMarkAlbumFree,
                                   boolean backupPic,
                                   HandlePhotoService.HandlePhotoInterface photoInterface) {
        // A null source ends the call without invoking photoInterface, so callers get no callback
        // in this case.
        if (sourceUri == null) {
            return;
        }
        String sourceFilePath = sourceUri.localPath;
        // The target is the source's own path, so the processed image is saved back over the
        // original file.
        File sourceFile = new File(sourceFilePath);
        handlePhoto(sourceUri,
                sourceFile,
                context,
                waterMarkHandler,
                waterMarkStyle,
                waterMarkPosition,
                waterMarkComposite,
                quality,
                waterMarkAlbumFree,
                backupPic,
                photoInterface);
    }

    /**
     * @param waterMarkStyle     水印样式
     * @param waterMarkPosition  水印位置
     * @param waterMarkComposite 水印模式，叠加水印：blended
     * @param quality            图片质量
     */
    public static void handlePhoto(@NonNull ImageUri sourceUri,
                                   @NonNull File targetFile,
                                   @NonNull Context context,
                                   WaterMarkHandler waterMarkHandler,
                                   String waterMarkStyle,
                                   String waterMarkPosition,
                                   String waterMarkComposite,
                                   PhotoQuality quality,
                                   boolean waterMarkAlbumFree,
                                   boolean backupPic,
                                   HandlePhotoService.HandlePhotoInterface photoInterface) {
        // Adds showDialog = true, so this path always shows the progress dialog and may show the
        // watermark-error dialog.
        handlePhoto(sourceUri,
                targetFile,
                context,
                waterMarkHandler,
                waterMarkStyle,
                waterMarkPosition,
                waterMarkComposite,
                quality,
                waterMarkAlbumFree,
                backupPic,
                true,
                photoInterface);
    }

    /**
     * @param waterMarkStyle     水印样式
     * @param waterMarkPosition  水印位置
     * @param waterMarkComposite 水印模式，叠加水印：blended
     * @param quality            图片质量
     * @param showDialog         是否显示处理进度框
     */
    public static void handlePhoto(@Nullable ImageUri sourceUri,
                                   @Nullable File targetFile,
                                   @Nullable Context context,
                                   WaterMarkHandler waterMarkHandler,
                                   String waterMarkStyle,
                                   String waterMarkPosition,
                                   String waterMarkComposite,
                                   PhotoQuality quality,
                                   boolean waterMarkAlbumFree,
                                   boolean backupPic,
                                   boolean showDialog,
                                   HandlePhotoService.HandlePhotoInterface photoInterface) {
        // Any missing argument returns silently with no onFailed call.
        if (sourceUri == null || context == null || targetFile == null) {
            return;
        }
        // A finishing or destroyed Activity also returns silently, so no dialog or Glide request
        // is started against a window that is going away.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                return;
            }
        }
        // Mutates sourceUri.waterMark in place, which must be non-null, and every later read of
        // style, position, text and composite in this method sees these values.
        genWaterMarkProperty(sourceUri, waterMarkHandler, waterMarkStyle, waterMarkPosition, waterMarkComposite, context, photoInterface);
        // The "__error:" marker in the generated text means the watermark could not be built.
        // Without a dialog the call simply stops, again with no callback. With a dialog the user
        // chooses to retry or cancel.
        if (sourceUri.waterMark.waterMarkDes.contains("__error:")) {
            if (!showDialog) {
                return;
            }
            // The cast requires an Activity context whenever the dialog is requested and the
            // marker appears.
            WateMarkDialogUtil.Companion.showMarkDialog((Activity) context, new HandleWarkMarkInterface() {
                @Override
                public void onRetry() {
                    // Retry re-runs the whole method with identical arguments, so the handler is
                    // asked again for fresh watermark text.
                    handlePhoto(sourceUri,
                            targetFile,
                            context,
                            waterMarkHandler,
                            waterMarkStyle,
                            waterMarkPosition,
                            waterMarkComposite,
                            quality,
                            waterMarkAlbumFree,
                            backupPic,
                            showDialog,
                            photoInterface);
                }

                @Override
                public void onCancel() {
                    // Cancel deletes the source photo and does not notify photoInterface.
                    FileUtil.deleteFile(sourceUri.localPath);
                }
            });
            return;
        }
        // Weak references let the later Glide callbacks toggle the dialog without holding the
        // Activity or dialog strongly. showDialog returns quietly once either reference is
        // cleared.
        WeakReference<Context> contextWeakReference = new WeakReference<>(context);
        // The dialog is built even when showDialog is false, but it is only ever displayed through
        // the showDialog helper, which the flag gates.
        LifecycleProgressDialog progressDialog = new LifecycleProgressDialog(contextWeakReference.get());
        WeakReference<LifecycleProgressDialog> dialogWeakReference = new WeakReference<>(progressDialog);
        // Not cancelable by back press or outside touch, so it stays until one of the processing
        // callbacks dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(MultiLanguageKt.translate("正在处理图片，请稍候.."));
        progressDialog.setTitle(MultiLanguageKt.translate("提示"));

        String sourceFilePath = sourceUri.localPath;
        File sourceFile = new File(sourceFilePath);
        // ===== 全链路日志上报 - Glide 压缩入口 =====
        String traceId = "";
        try {
            traceId = SystemCameraLog.INSTANCE.getCurrentTraceId();
        } catch (Exception ignored) {}
        // Reporting is wrapped so a logging failure never stops processing. File length is sent as
        // -1 when the source is missing.
        try {
            SystemCameraLog.INSTANCE.onHandlePhoto(traceId, sourceFilePath, sourceFile.exists(),
                    sourceFile.exists() ? sourceFile.length() : -1L,
                    targetFile.getAbsolutePath(), targetFile.exists(), showDialog);
        } catch (Exception e) {
            android.util.Log.e("HandlePhotoService", "全链路日志上报失败", e);
        }
        // Both files must already exist. With the default overloads the target is the source
        // itself. A miss is reported as "silentFail" and surfaces through onFailed with a
        // file-missing message.
        if (!sourceFile.exists() || !targetFile.exists()) {
            // 源文件或目标文件不存在，上报并回调失败
            try {
                SystemCameraLog.INSTANCE.onHandlePhotoResult(traceId, false, "silentFail", null);
            } catch (Exception e) {
                android.util.Log.e("HandlePhotoService", "全链路日志上报失败", e);
            }
            if (photoInterface != null) {
                photoInterface.onFailed(new Exception("拍照文件不存在，请重试"));
            }
            return;
        }
        // generateWaterMark turns a null or empty description into "", so the transformation never
        // receives null text.
        String waterMarkStr = generateWaterMark(sourceUri);
        String style = sourceUri.waterMark == null ? "" : sourceUri.waterMark.waterMarkStyle;
        String position = sourceUri.waterMark == null ? "" : sourceUri.waterMark.waterMarkPosition;
        // Quality maps to a byte limit and decode bounds. A null quality gives Compress_2's size
        // limit with NORMAL bounds. A fileSize equal to Compress_5's picks LARGE, and one equal to
        // Compress_No's picks X_LARGE. The comparison is on fileSize values, so any quality
        // sharing one of those sizes gets the same bounds.
        int fileSize = quality != null ? quality.fileSize : PhotoQuality.Compress_2.fileSize;
        int shortSide = PhotoSize.NORMAL.getShortSide();
        int longSide = PhotoSize.NORMAL.getLongSide();
        if (quality != null) {
            if (quality.fileSize == PhotoQuality.Compress_5.fileSize) {
                shortSide = PhotoSize.LARGE.getShortSide();
                longSide = PhotoSize.LARGE.getLongSide();
            } else if (quality.fileSize == PhotoQuality.Compress_No.fileSize) {
                shortSide = PhotoSize.X_LARGE.getShortSide();
                longSide = PhotoSize.X_LARGE.getLongSide();
            }
        }
        // Derives the target width and height from the source image within the chosen short and
        // long side bounds. They are fed to override() so Glide decodes at that size before the
        // transformation runs.
        ImageOption imageOption = PhotoUtils.getImageOption(sourceFile.getAbsolutePath(), shortSide, longSide);

        // The transformation draws the watermark only when needWaterMark is true, then saves to
        // the target within the size limit. Its error listener here only closes the dialog and
        // does not call onFailed itself.
        WaterMarkTransformation transformationBackupPic = new WaterMarkTransformation
                .Builder()
                .setWaterMarkEnable(needWaterMark(sourceUri))
                .setBackupPic(backupPic)
                .setWaterStr(waterMarkStr)
                .setWaterMarkStyle(style)
                .setWaterMarkPosition(position)
                .setWaterMarkAlbumFree(waterMarkAlbumFree)
                .setSaveFilePath(targetFile.getAbsolutePath()) //存储图片
                .setSaveFileLength(fileSize) //限制图片大小
                .setTransformListener(e -> {
                    if (showDialog) {
                        showDialog(dialogWeakReference, contextWeakReference, false);
                    }
                })
                .build();
        // Shown before the request starts. The transformation error, onLoadFailed and
        // onResourceReady paths each close it again.
        if (showDialog) {
            showDialog(dialogWeakReference, contextWeakReference, true);
        }

        // Effectively final copy so the anonymous Glide callbacks can capture the trace id.
        String finalTraceId = traceId;
        // RGB_565 uses two bytes per pixel instead of four. Both caches are disabled so every call
        // really decodes and runs the transformation; a cached result would skip it, and with it
        // the file save.
        Glide.with(context)
                .load(sourceFile.getAbsolutePath())
                .format(DecodeFormat.PREFER_RGB_565)
                .override(imageOption.getWidth(), imageOption.getHeight())
                .apply(RequestOptions.bitmapTransform(transformationBackupPic))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Closes the dialog, reports "glideLoadFailed" and forwards Glide's
                        // exception, which may be null. Returning false lets Glide go on to notify
                        // the target, which defines no failure handler.
                        if (showDialog) {
                            showDialog(dialogWeakReference, contextWeakReference, false);
                        }
                        // ===== 全链路日志上报 - Glide 压缩失败 =====
                        try {
                            SystemCameraLog.INSTANCE.onHandlePhotoResult(finalTraceId, false, "glideLoadFailed", e != null ? e.getMessage() : "unknown");
                        } catch (Exception ex) {
                            android.util.Log.e("HandlePhotoService", "全链路日志上报失败", ex);
                        }
                        if (photoInterface != null) {
                            photoInterface.onFailed(e);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets the resource reach the CustomTarget below, where
                        // the real result handling happens.
                        return false;
                    }
                })
                .into(new CustomTarget() {
                    @Override
                    public void onResourceReady(@NonNull Object resource, Transition transition) {
                        if (showDialog) {
                            showDialog(dialogWeakReference, contextWeakReference, false);
                        }
                        // A damaged or zero-length output is deleted and treated as failure.
                        // isDamage is set and onFailed is called only when a callback exists, and
                        // the toast appears only with the dialog flag.
                        if (PhotoUtils.checkImgDamage(targetFile.getAbsolutePath()) || PhotoUtils.getFileSize(targetFile) <= 0){
                            FileUtil.deleteFile(targetFile.getAbsolutePath());
                            // ===== 全链路日志上报 - 图片损坏 =====
                            try {
                                SystemCameraLog.INSTANCE.onHandlePhotoResult(finalTraceId, false, "imgDamage", null);
                            } catch (Exception ex) {
                                android.util.Log.e("HandlePhotoService", "全链路日志上报失败", ex);
                            }
                            if (photoInterface != null) {
                                sourceUri.isDamage = true;
                                photoInterface.onFailed(new Exception("压缩图损坏"));
                                if (showDialog) {
                                    Toast.makeText(ApplicationContext.context, "压缩图损坏!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // On success the ImageUri is repointed at the processed file, so
                            // onSuccess receives the new path and name.
                            sourceUri.localPath = targetFile.getAbsolutePath();
                            sourceUri.fileName = targetFile.getName();
                            // Builds the Exif map with the watermark text and a cached location
                            // string, serialises it, passes it through RSA.encryptByPublicKey and
                            // writes it into the target file. Any exception here is discarded and
                            // success is still reported.
                            try {
                                HashMap<String, String> ExifMap = RSA.getExifMap();
                                LbsOption lbsOption = new LbsOption(QuaroraLBSType.AMAP_BD_MIX);
                                LocationValue locationValue = QuaroraLBSService.INSTANCE.getLocationCache(context, lbsOption);
                                ExifMap.put("watermark", sourceUri.waterMark.waterMarkDes);
                                ExifMap.put("location", locationValue.toExifLoationString());
                                RSA.setExifValue(sourceUri.localPath, RSA.encryptByPublicKey(context, RSA.getExifMapString(ExifMap)));
                            } catch (Exception e) {}
                            // The success report and onSuccess both require a callback; with none,
                            // the file is still written and the ImageUri still updated.
                            if (photoInterface != null) {
                                try {
                                    SystemCameraLog.INSTANCE.onHandlePhotoResult(finalTraceId, true, null, null);
                                } catch (Exception ex) {
                                    android.util.Log.e("HandlePhotoService", "全链路日志上报失败", ex);
                                }
                                photoInterface.onSuccess(sourceUri);
                            }
                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }

    /**
     * 按图片已有的水印信息处理图片，结果写入 targetFile
     *
     * @param quality    图片质量
     * @param showDialog 是否显示处理进度框
     */
    public static void handlePhotoAttached(@Nullable Context context,
                                           @Nullable ImageUri sourceUri,
                                           @Nullable File targetFile,
                                           Boolean showDialog,
                                           PhotoQuality quality,
                                           HandlePhotoService.HandlePhotoInterface photoInterface) {
        // Reprocesses a photo using the watermark already stored on the ImageUri, without
        // regenerating it. Null arguments and a finishing Activity return silently.
        if (sourceUri == null || context == null || targetFile == null) {
            return;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                return;
            }
        }
        WeakReference<Context> contextWeakReference = new WeakReference<>(context);
        // Built like handlePhoto's dialog, but shown only if the boxed showDialog flag is true.
        LifecycleProgressDialog progressDialog = new LifecycleProgressDialog(contextWeakReference.get());
        WeakReference<LifecycleProgressDialog> dialogWeakReference = new WeakReference<>(progressDialog);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(MultiLanguageKt.translate("正在处理图片，请稍候.."));
        progressDialog.setTitle(MultiLanguageKt.translate("提示"));

        String sourceFilePath = sourceUri.localPath;
        File sourceFile = new File(sourceFilePath);
        // Unlike handlePhoto, missing files end the call with no callback at all.
        if (!sourceFile.exists() || !targetFile.exists()) {
            return;
        }

        // Requires sourceUri.waterMark to be set already; its text, style and position are used as
        // they stand.
        WaterMark model = sourceUri.waterMark;
        // The final limit always comes from quality: a null quality falls back to Compress_2,
        // whose fileSize then replaces this initial value.
        int fileSize = PhotoQuality.Compress_No.fileSize;
        if (quality == null) {
            quality = PhotoQuality.Compress_2;
        }
        fileSize = quality.fileSize;

        // Watermark drawing is forced on. No override() is applied, so the no-argument
        // CustomTarget asks Glide for the original image size. Transformation errors are only
        // printed.
        WaterMarkTransformation transformationBackupPic = new WaterMarkTransformation
                .Builder()
                .setWaterStr(model.waterMarkDes) //水印内容
                .setSaveFilePath(targetFile.getAbsolutePath()) //存储图片
                .setSaveFileLength(fileSize) //限制图片大小
                .setWaterMarkEnable(true)
                .setWaterMarkStyle(model.waterMarkStyle)
                .setWaterMarkPosition(model.waterMarkPosition)
                .setTransformListener(e -> {
                    e.printStackTrace();
                })
                .build();
        // The dialog is shown only when showDialog is true, but the callbacks below close it
        // unconditionally.
        if (showDialog) {
            showDialog(dialogWeakReference, contextWeakReference, true);
        }

        Glide.with(context)
                .load(sourceFile.getAbsolutePath())
                .format(DecodeFormat.PREFER_RGB_565)
                .apply(RequestOptions.bitmapTransform(transformationBackupPic))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Closes the dialog regardless of showDialog and forwards the
                        // possibly-null Glide exception.
                        showDialog(dialogWeakReference, contextWeakReference, false);
                        if (photoInterface != null) {
                            photoInterface.onFailed(e);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(new CustomTarget() {
                    @Override
                    public void onResourceReady(@NonNull Object resource, Transition transition) {
                        // No damage check or path update happens here, so onSuccess receives the
                        // ImageUri still pointing at the source path while the result sits in
                        // targetFile.
                        showDialog(dialogWeakReference, contextWeakReference, false);
                        if (photoInterface != null) {
                            photoInterface.onSuccess(sourceUri);
                        }
                        Log.e("TAG_L", "onResourceReady");
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }

    /**
     * Result callback. onFailed has an empty default, so implementers may ignore failures, and it
     * can receive a null exception from Glide.
     */
    public interface HandlePhotoInterface {
        void onSuccess(ImageUri imageUri);

        default void onFailed(Exception e) {
        }
    }

    /**
     * Choices from the watermark-error dialog: onRetry re-runs the same processing call and
     * onCancel deletes the source photo.
     */
    public interface HandleWarkMarkInterface {
        void onRetry();

        void onCancel();
    }

    /**
     * Shows or dismisses the progress dialog only while both references are alive and the context
     * is a live Activity; in every other case it does nothing.
     */
    private static void showDialog(WeakReference<LifecycleProgressDialog> progressDialog, WeakReference<Context> contextWeakReference, boolean showStatus) {
        if (progressDialog == null || progressDialog.get() == null) {
            return;
        }
        if (contextWeakReference == null || contextWeakReference.get() == null) {
            return;
        }
        LifecycleProgressDialog dialog = progressDialog.get();
        Context context = contextWeakReference.get();
        // 只在仍存活的 Activity 上显示或关闭
        if (!(context instanceof Activity)) {
            return;
        }
        if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
            return;
        }
        // Show or dismiss can still throw if the window state changes. The exception is printed
        // and absorbed so the caller's result handling continues.
        try {
            if (showStatus) {
                dialog.show();
            } else {
                dialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Overwrites composite, text, style and position on the ImageUri's watermark. The text comes
     * from the handler, or is "" when there is no handler. The extra context and callback
     * parameters are not read here.
     */
    private static void genWaterMarkProperty(@NonNull ImageUri sourceUri,
                                             WaterMarkHandler waterMarkHandler,
                                             String waterMarkStyle,
                                             String waterMarkPosition,
                                             String waterMarkComposite,
                                             Context context,
                                             HandlePhotoService.HandlePhotoInterface photoInterface) {
        sourceUri.waterMark.waterMarkComposite = waterMarkComposite;
        sourceUri.waterMark.waterMarkDes = waterMarkHandler == null ? "" :  waterMarkHandler.makeWaterMark();
        sourceUri.waterMark.waterMarkStyle = waterMarkStyle;
        sourceUri.waterMark.waterMarkPosition = waterMarkPosition;
        try {
            // The exception is created only to carry a message into WaterMarkLog. It is caught at
            // once and never leaves this method.
            throw new Exception("HandlePhotoService:genWaterMarkProperty()：" + sourceUri.waterMark.waterMarkDes);
        }catch (Exception e) {
            WaterMarkLog.Companion.addLog(e.getMessage());
        }
    }

    /**
     * global 为 true 时由结构化水印数据生成水印，否则由 waterMarkHandler 生成。
     */
    public static void handlePhoto(@Nullable ImageUri sourceUri,
                                   @NonNull Context context,
                                   WaterMarkHandler waterMarkHandler,
                                   String waterMarkStyle,
                                   String waterMarkPosition,
                                   String waterMarkComposite,
                                   boolean global,
                                   @Nullable WaterMarkBean waterMarkInfo,
                                   PhotoQuality quality,
                                   boolean backupPic,
                                   HandlePhotoInterface photoInterface) {
        // Variant with no progress dialog and no Activity-state check. A null source returns
        // without a callback.
        if (sourceUri == null) {
            return;
        }
        String sourceFilePath = sourceUri.localPath;
        // Target and source resolve to the same path, so the processed image is written back over
        // the photo.
        File targetFile = new File(sourceFilePath);
        // global selects structured text built from WaterMarkBean; otherwise the handler supplies
        // the text as in the other paths.
        if (global) {
            genWaterMarkPropertyForGlobal(sourceUri,
                    waterMarkInfo,
                    waterMarkStyle,
                    waterMarkPosition,
                    waterMarkComposite);
        } else {
            genWaterMarkProperty(sourceUri,
                    waterMarkHandler,
                    waterMarkStyle,
                    waterMarkPosition,
                    waterMarkComposite,
                    context,
                    photoInterface);
        }
        if (sourceUri.waterMark.waterMarkDes.contains("__error:")) {
            // Always offers the retry/cancel dialog on the error marker, with no flag to skip it,
            // so the context must be an Activity here.
            WateMarkDialogUtil.Companion.showMarkDialog((Activity) context, new HandleWarkMarkInterface() {
                @Override
                public void onRetry() {
                    handlePhoto(sourceUri,
                            context,
                            waterMarkHandler,
                            waterMarkStyle,
                            waterMarkPosition,
                            waterMarkComposite,
                            global,
                            waterMarkInfo,
                            quality,
                            backupPic,
                            photoInterface);
                }

                @Override
                public void onCancel() {
                    FileUtil.deleteFile(sourceUri.localPath);
                }
            });
            return;
        }
        // Still equal to the target path at this point, so the existence check below amounts to
        // checking that the one photo file exists.
        String finalFilePath = sourceUri.localPath;
        File sourceFile = new File(finalFilePath);
        // Missing files are reported through onFailed.
        if (!sourceFile.exists() || !targetFile.exists()) {
            if (photoInterface != null) {
                photoInterface.onFailed(new Exception("拍照文件不存在，请重试"));
            }
            return;
        }
        String waterMarkStr = generateWaterMark(sourceUri);
        String style = sourceUri.waterMark == null ? "" : sourceUri.waterMark.waterMarkStyle;
        String position = sourceUri.waterMark == null ? "" : sourceUri.waterMark.waterMarkPosition;
        // Same quality mapping as handlePhoto: null gives Compress_2's limit and NORMAL bounds,
        // and Compress_5 or Compress_No sizes pick LARGE or X_LARGE.
        int fileSize = quality != null ? quality.fileSize : PhotoQuality.Compress_2.fileSize;
        int shortSide = PhotoSize.NORMAL.getShortSide();
        int longSide = PhotoSize.NORMAL.getLongSide();
        if (quality != null) {
            if (quality.fileSize == PhotoQuality.Compress_5.fileSize) {
                shortSide = PhotoSize.LARGE.getShortSide();
                longSide = PhotoSize.LARGE.getLongSide();
            } else if (quality.fileSize == PhotoQuality.Compress_No.fileSize) {
                shortSide = PhotoSize.X_LARGE.getShortSide();
                longSide = PhotoSize.X_LARGE.getLongSide();
            }
        }
        ImageOption imageOption = PhotoUtils.getImageOption(sourceFile.getAbsolutePath(), shortSide, longSide);

        // Shared flag that makes failure reporting happen at most once. For example, if the
        // transformation fails, the listener sets it and calls onFailed(e). Glide's later
        // onLoadFailed then skips, and the target's onResourceReady returns early. The flag is
        // only set when photoInterface is non-null.
        AtomicBoolean transformReported = new AtomicBoolean(false);
        WaterMarkTransformation transformationBackupPic = new WaterMarkTransformation
                .Builder()
                .setWaterMarkEnable(needWaterMark(sourceUri))
                .setBackupPic(backupPic)
                .setWaterStr(waterMarkStr)
                .setWaterMarkStyle(style)
                .setWaterMarkPosition(position)
                .setWaterMarkAlbumFree(false)
                .setSaveFilePath(targetFile.getAbsolutePath()) //存储图片
                .setSaveFileLength(fileSize) //限制图片大小
                .setGlobal(global)
                .setAttached(false)
                .setWaterMarkInfo(waterMarkInfo)
                .setTransformListener(e -> {
                    // Unlike the dialog variant, transformation errors go straight to onFailed.
                    // Glide's own callbacks are then skipped for this request.
                    if (photoInterface != null && transformReported.compareAndSet(false, true)) {
                        photoInterface.onFailed(e);
                    }
                })
                .build();

        // Uses the application context, so this request follows the application lifecycle rather
        // than the caller's Activity.
        Glide.with(ApplicationContext.context)
                .load(sourceFile.getAbsolutePath())
                .format(DecodeFormat.PREFER_RGB_565)
                .override(imageOption.getWidth(), imageOption.getHeight())
                .apply(RequestOptions.bitmapTransform(transformationBackupPic))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Skipped when the transformation listener already reported a failure for
                        // this request.
                        if (photoInterface != null && !transformReported.get()) {
                            photoInterface.onFailed(e);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(new CustomTarget() {
                    @Override
                    public void onResourceReady(@NonNull Object resource, Transition transition) {
                        // A transformation failure was already reported, so the written file is
                        // neither checked nor returned.
                        if (transformReported.get()) {
                            return;
                        }
                        // Same damage rule as handlePhoto. The toast here is shown whenever a
                        // callback exists, since this path has no dialog flag.
                        if (PhotoUtils.checkImgDamage(targetFile.getAbsolutePath()) || PhotoUtils.getFileSize(targetFile) <= 0){
                            FileUtil.deleteFile(targetFile.getAbsolutePath());
                            if (photoInterface != null) {
                                sourceUri.isDamage = true;
                                photoInterface.onFailed(new Exception("压缩图损坏!"));
                                Toast.makeText(ApplicationContext.context, "压缩图损坏!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            sourceUri.localPath = targetFile.getAbsolutePath();
                            sourceUri.fileName = targetFile.getName();
                            // Exif data is embedded only when watermark text exists, whereas the
                            // dialog path always writes it.
                            if (!TextUtils.isEmpty(sourceUri.waterMark.waterMarkDes)) {
                                try {
                                    HashMap<String, String> ExifMap = RSA.getExifMap();
                                    LbsOption lbsOption = new LbsOption(QuaroraLBSType.AMAP_BD_MIX);
                                    LocationValue locationValue = QuaroraLBSService.INSTANCE.getLocationCache(context, lbsOption);
                                    ExifMap.put("watermark", sourceUri.waterMark.waterMarkDes);
                                    ExifMap.put("location", locationValue.toExifLoationString());
                                    RSA.setExifValue(sourceUri.localPath, RSA.encryptByPublicKey(context, RSA.getExifMapString(ExifMap)));
                                } catch (Exception e) {}
                            }
                            if (photoInterface != null) {
                                photoInterface.onSuccess(sourceUri);
                            }
                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
    }

    /**
     * Fills the watermark fields from structured data. A null bean gives empty text and a null
     * bean field.
     */
    private static void genWaterMarkPropertyForGlobal(@NonNull ImageUri sourceUri,
                                                      @Nullable WaterMarkBean waterMarkInfo,
                                                      String waterMarkStyle,
                                                      String waterMarkPosition,
                                                      String waterMarkComposite) {
        sourceUri.waterMark.waterMarkComposite = waterMarkComposite;
        sourceUri.waterMark.waterMarkDes = waterMarkInfo == null ? "" : buildGlobalWaterMarkDes(waterMarkInfo);
        sourceUri.waterMark.waterMarkBean = waterMarkInfo == null ? null : waterMarkInfo;
        sourceUri.waterMark.waterMarkStyle = waterMarkStyle;
        sourceUri.waterMark.waterMarkPosition = waterMarkPosition;
        try {
            // As in genWaterMarkProperty, the exception exists only to pass its message to
            // WaterMarkLog and is caught immediately.
            throw new Exception("HandlePhotoService:genWaterMarkPropertyForGlobal()：" + sourceUri.waterMark.waterMarkDes);
        } catch (Exception e) {
            WaterMarkLog.Companion.addLog(e.getMessage());
        }
    }

    /**
     * Joins up to three lines: page and user name, then time and date/weekday separated by two
     * spaces, then address. Example: name "A", time "09:30", date "Mon", blank address gives
     * "A\n09:30  Mon".
     */
    private static String buildGlobalWaterMarkDes(@NonNull WaterMarkBean waterMarkInfo) {
        StringBuilder builder = new StringBuilder();
        appendWaterMarkLine(builder, waterMarkInfo.getPageAndUserName());
        appendWaterMarkLine(builder, waterMarkInfo.getTime() + "  " + waterMarkInfo.getDateAndWeekday());
        appendWaterMarkLine(builder, waterMarkInfo.getAddress());
        return builder.toString();
    }

    /**
     * Skips null or whitespace-only values and adds a newline only before the second and later
     * lines, so the result never starts or ends with one.
     */
    private static void appendWaterMarkLine(StringBuilder builder, String value) {
        if (value == null || value.trim().isEmpty()) {
            return;
        }
        if (builder.length() > 0) {
            builder.append("\n");
        }
        builder.append(value);
    }

    /**
     * Watermark drawing is enabled only when the composite is exactly "blended", case-sensitive; a
     * null composite yields false.
     */
    private static Boolean needWaterMark(@NonNull ImageUri sourceUri) {
        if ("blended".equals(sourceUri.waterMark.waterMarkComposite)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the stored description, or "" when it is null or empty, since TextUtils.isEmpty
     * covers both.
     */
    private static String generateWaterMark(@NonNull ImageUri sourceUri) {
        String waterMarkStr = "";
        if (!TextUtils.isEmpty(sourceUri.waterMark.waterMarkDes)) {
            waterMarkStr = sourceUri.waterMark.waterMarkDes;
        }
        return waterMarkStr;
    }
}
