/*
 * Compresses a locally stored photo, optionally stamps a watermark on it, and reports the outcome
 * through HandlePhotoInterface. Each processing variant first writes the watermark settings into
 * aiUri.waterMark and then reads them back to configure a WaterMarkTransformation. It also derives
 * resize bounds and a target file length from PhotoQuality. It then starts an uncached Glide load
 * of the source file with that transformation applied. On success the CustomTarget repoints
 * aiUri.localPath and fileName at the save file before calling onSuccess, and load failures go to
 * onFailed. Some variants also show a progress dialog that is held only through weak references
 * and closed by showDialog.
 */
package com.ixrenix.quarora.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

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
import com.ixrenix.apaas.photolib.camerax.WaterMarkBean;
import com.ixrenix.apaas.photolib.core.ImageOption;
import com.ixrenix.apaas.photolib.util.PhotoUtils;
import com.ixrenix.apaas.photolib.util.WaterMarkHandler;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.bean.PhotoSize;
import com.ixrenix.apaas.widget.service.LifecycleProgressDialog;
import com.ixrenix.apaas.widget.service.WaterMarkTransformation;
import com.ixrenix.apaas.widget.view.photo.PhotoQuality;
import com.ixrenix.quarora.bean.AIImageUri;
import com.ixrenix.quarora.bean.AIPhotoValue;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 类描述：图片处理类，核心处理在于图片压缩
 */
public class AIHandlePhotoService {

    private static final String TAG = AIHandlePhotoService.class.getName();

    /**
     * Callback pair for one processing run; onFailed does nothing by default, and onSuccess is the
     * only abstract method, so a lambda can implement it.
     */
    public interface HandlePhotoInterface {

        /**
         * 图片处理完成
         *
         * @param uri
         */
        void onSuccess(AIImageUri uri);

        /**
         * 图片处理失败，一般弹吐司，提示"处理图片失败"，无需业务数据处理；非必重写
         *
         * @param e
         */
        default void onFailed(Exception e) {
        }
    }

    /**
     * 图片处理最简方法
     *
     * @param aiUri
     * @param context
     * @param waterStr 水印内容
     */
    public static void handlePhoto(AIImageUri aiUri, Context context, String waterStr, PhotoQuality quality, boolean isSaveNotWatermark, final AIHandlePhotoService.HandlePhotoInterface handlePhotoInterface) {
        // Wraps the fixed string in a handler and forwards with null style and position and
        // composite "blended", so needWaterMark is true and the text is stamped. Size update and
        // the progress dialog are both off.
        handlePhoto(aiUri, context, new WaterMarkHandler() {
            @Override
            public String makeWaterMark() {
                return waterStr;
            }
        }, null, null, "blended", quality, false, isSaveNotWatermark,
                false, handlePhotoInterface);
    }

    /**
     * 压缩图片并附加水印，保存到原路径
     *
     * @param aiUri
     * @param activity
     * @param waterStr
     * @param waterMarkStyle
     * @param waterMarkPosition
     * @param waterMarkComposite
     * @param quality
     */
    public static void handlePhoto(AIImageUri aiUri, Context activity, WaterMarkHandler waterStr, String waterMarkStyle,
                                   String waterMarkPosition, String waterMarkComposite, PhotoQuality quality,
                                   boolean isUpdateSize, boolean isSaveNotWatermark, boolean mShowDialog, final AIHandlePhotoService.HandlePhotoInterface handlePhotoInterface) {
        // A null aiUri ends the call without any callback.
        if (aiUri == null) {
            return;
        }
        String oldPath = aiUri.localPath;
        // The save target is the source path itself, so the transformation receives the original
        // file's path as its save path.
        File oldFile = new File(oldPath);
        handlePhoto(aiUri, oldFile, activity, waterStr, waterMarkStyle, waterMarkPosition, waterMarkComposite,
                quality, isUpdateSize, isSaveNotWatermark, mShowDialog, handlePhotoInterface);
    }

    /**
     * 压缩图片
     *
     * @param aiUri                    URI
     * @param saveFile                 压缩后文件
     * @param context                  上下文
     * @param waterMarkHandler         水印实际的内容
     * @param waterMarkStyle           样式
     * @param waterMarkPosition        水印位置
     * @param waterMarkComposite       是否合成图片和水印
     * @param quality                  压缩质量
     * @param isSaveNotWatermark       是否保存原图
     * @param handlePhotoInterface     回调
     * @param isNeedShowProgressDialog 是否需要显示Dialog
     */
    public static void handlePhoto(final AIImageUri aiUri, final File saveFile, final Context context,
                                   final WaterMarkHandler waterMarkHandler, final String waterMarkStyle,
                                   final String waterMarkPosition, final String waterMarkComposite,
                                   final PhotoQuality quality, final boolean isUpdateSize,
                                   final boolean isSaveNotWatermark, final boolean isNeedShowProgressDialog,
                                   final HandlePhotoInterface handlePhotoInterface) {
        // Missing inputs, or an Activity that is finishing or destroyed, end the call silently and
        // neither onSuccess nor onFailed fires. Context types other than Activity skip the
        // lifecycle check.
        if (aiUri == null || context == null || saveFile == null) {
            return;
        }

        if (context instanceof Activity) {
            Activity checkActivity = (Activity) context;
            if (checkActivity.isFinishing())
                return;
            if (checkActivity.isDestroyed())
                return;
        }

        // Stores the caller's watermark settings in aiUri.waterMark, which must already be
        // non-null because it is dereferenced there. Everything below reads the settings back from
        // it.
        genWaterMarkProperty(aiUri, waterMarkHandler, waterMarkStyle, waterMarkPosition, waterMarkComposite);

        final WeakReference<Context> contextTemp = new WeakReference<>(context);
        // A one-element array lets the anonymous target and the lambdas read the dialog reference.
        // It stays null when no dialog is wanted, and showDialog ignores a null reference.
        final WeakReference<LifecycleProgressDialog>[] progressDialog = new WeakReference[]{null};
        if (isNeedShowProgressDialog) {
            final LifecycleProgressDialog progressDialogTemp = new LifecycleProgressDialog(contextTemp.get());
            progressDialog[0] = new WeakReference<>(progressDialogTemp);
            progressDialogTemp.setMessage(MultiLanguageKt.translate("正在处理图片，请稍候.."));
            progressDialogTemp.setTitle(MultiLanguageKt.translate("提示"));
        }
        String oldPath = aiUri.localPath;
        final File oldFile = new File(oldPath);
        // Both files must already exist. If either is missing the method returns without a
        // callback, and a dialog built above is never shown.
        if (!oldFile.exists() || !saveFile.exists()) {
            return;
        }

        // Text, style and position come from aiUri.waterMark rather than from the parameters, so
        // whatever genWaterMarkProperty stored is what the transformation receives.
        String waterDes = generateWaterMark(aiUri);
        String style = aiUri.waterMark != null ? aiUri.waterMark.waterMarkStyle : "";
        String position = "";
        if (aiUri.waterMark != null) {
            position = aiUri.waterMark.waterMarkPosition;
        }

        // The target file length defaults to the Compress_2 value when quality is null.
        int fileLength = PhotoQuality.Compress_2.fileSize;
        if (quality != null) {
            fileLength = quality.fileSize;
        }

        // Bounds are chosen by comparing quality.fileSize. The Compress_5 value selects LARGE, the
        // Compress_No value selects X_LARGE, and anything else, including a null quality, keeps
        // NORMAL.
        int short_size = PhotoSize.NORMAL.getShortSide();
        int log_size = PhotoSize.NORMAL.getLongSide();
        if (quality != null) {
            if (quality.fileSize == PhotoQuality.Compress_5.fileSize) {
                short_size = PhotoSize.LARGE.getShortSide();
                log_size = PhotoSize.LARGE.getLongSide();
            } else if (quality.fileSize == PhotoQuality.Compress_No.fileSize) {
                short_size = PhotoSize.X_LARGE.getShortSide();
                log_size = PhotoSize.X_LARGE.getLongSide();
            }
        }

        // Turns the bounds into the width and height passed to Glide's override below.
        ImageOption imageOption = PhotoUtils.getImageOption(oldFile.getAbsolutePath(), short_size, log_size);

        // The target ignores the drawable it receives; it only updates aiUri and notifies, and
        // onLoadCleared has nothing to release.
        final CustomTarget<Drawable> customTarget = new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                if (isNeedShowProgressDialog) {
                    showDialog(progressDialog[0], contextTemp, false);
                }
                // aiUri is repointed only after a successful load, so after a failure it still
                // names the source file.
                aiUri.localPath = saveFile.getAbsolutePath();
                aiUri.fileName = saveFile.getName();
                if (handlePhotoInterface != null) {
                    handlePhotoInterface.onSuccess(aiUri);
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) { }
        };

        // needWaterMark is evaluated here, from the composite value that was just stored.
        WaterMarkTransformation waterMarkTransformation = new WaterMarkTransformation.Builder()
                .setWaterMarkEnable(needWaterMark(aiUri))
                .setBackupPic(isSaveNotWatermark)
                .setWaterStr(waterDes)
                .setWaterMarkStyle(style)
                .setWaterMarkPosition(position)
                .setSaveFilePath(saveFile.getAbsolutePath())
                .setSaveFileLength(fileLength)
                .setTransformListener(e -> {
                    // This listener only dismisses the dialog and does not call onFailed, unlike
                    // the global-setting variant.
                    if (isNeedShowProgressDialog) {
                        showDialog(progressDialog[0], contextTemp, false);
                    }
                })
                .build();

        // The dialog is shown just before the load starts, so the dismiss calls in the callbacks
        // have something to close.
        if (isNeedShowProgressDialog) {
            showDialog(progressDialog[0], contextTemp, true);
        }

        // Decodes the source at the override size in RGB_565, which uses 2 bytes per pixel instead
        // of 4, and applies the watermark transformation. Disk and memory caches are both skipped,
        // so a path that was just rewritten is always decoded fresh.
        Glide.with(context)
                .load(oldFile.getAbsolutePath())
                .format(DecodeFormat.PREFER_RGB_565)
                .override(imageOption.getWidth(), imageOption.getHeight())
                .apply(RequestOptions.bitmapTransform(waterMarkTransformation))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                        if (isNeedShowProgressDialog) {
                            showDialog(progressDialog[0], contextTemp, false);
                        }
                        if (handlePhotoInterface != null) {
                            handlePhotoInterface.onFailed(e);
                        }
                        // Returning false lets Glide go on and notify the target as usual.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        // Returning false passes the drawable on to customTarget, whose
                        // onResourceReady does the success work.
                        return false;
                    }
                }).into(customTarget);
    }

    /**
     * 压缩图片并附加水印
     *
     * @param aiUri                  URI
     * @param waterMarkHandler       水印实际的内容
     * @param waterMarkStyle         样式
     * @param waterMarkPosition      水印位置
     * @param waterMarkComposite     是否合成图片和水印
     * @param quality                压缩质量
     * @param isSaveNotWatermark     是否保存无水印版本
     * @param handlePhotoInterface   回调
     */
    public static void handlePhoto(final AIImageUri aiUri, final WaterMarkHandler waterMarkHandler,
                                   final String waterMarkStyle, final String waterMarkPosition,
                                   final String waterMarkComposite, boolean isGlobalSetting,
                                   WaterMarkBean waterMarkBean, final PhotoQuality quality,
                                   final boolean isSaveNotWatermark, final HandlePhotoInterface handlePhotoInterface) {
        // A null aiUri ends the call without any callback. No Context is taken, so no Activity
        // checks are made in this variant.
        if (aiUri == null) {
            return;
        }

        // Source and save file are both aiUri.localPath, so the save path handed to the
        // transformation is the original path.
        String newPath = aiUri.localPath;
        final File saveFile = new File(newPath);

        // With isGlobalSetting the text is built from the WaterMarkBean; otherwise the handler
        // supplies it.
        if (isGlobalSetting) {
            genWaterMarkPropertyForGlobal(aiUri, waterMarkBean, waterMarkStyle, waterMarkPosition, waterMarkComposite);
        }else{
            genWaterMarkProperty(aiUri, waterMarkHandler, waterMarkStyle, waterMarkPosition, waterMarkComposite);
        }

        String oldPath = aiUri.localPath;
        final File oldFile = new File(oldPath);
        // A missing file ends the call without any callback.
        if (!oldFile.exists() || !saveFile.exists()) {
            return;
        }

        String waterDes = generateWaterMark(aiUri);
        String style = aiUri.waterMark != null ? aiUri.waterMark.waterMarkStyle : "";
        String position = "";
        if (aiUri.waterMark != null) {
            position = aiUri.waterMark.waterMarkPosition;
        }

        // Follows the same length and bounds rules as the Context-based variant above.
        int fileLength = PhotoQuality.Compress_2.fileSize;
        if (quality != null) {
            fileLength = quality.fileSize;
        }

        int short_size = PhotoSize.NORMAL.getShortSide();
        int log_size = PhotoSize.NORMAL.getLongSide();
        if (quality != null) {
            if (quality.fileSize == PhotoQuality.Compress_5.fileSize) {
                short_size = PhotoSize.LARGE.getShortSide();
                log_size = PhotoSize.LARGE.getLongSide();
            } else if (quality.fileSize == PhotoQuality.Compress_No.fileSize) {
                short_size = PhotoSize.X_LARGE.getShortSide();
                log_size = PhotoSize.X_LARGE.getLongSide();
            }
        }

        ImageOption imageOption = PhotoUtils.getImageOption(oldFile.getAbsolutePath(), short_size, log_size);

        final CustomTarget<Drawable> customTarget = new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                // This variant has no dialog, so success only repoints aiUri and calls back.
                aiUri.localPath = saveFile.getAbsolutePath();
                aiUri.fileName = saveFile.getName();
                if (handlePhotoInterface != null) {
                    handlePhotoInterface.onSuccess(aiUri);
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) { }
        };

        WaterMarkTransformation waterMarkTransformation = new WaterMarkTransformation.Builder()
                    .setWaterMarkEnable(needWaterMark(aiUri))
                    .setBackupPic(isSaveNotWatermark)
                    .setWaterStr(waterDes)
                    .setWaterMarkStyle(style)
                    .setWaterMarkPosition(position)
                    .setSaveFilePath(saveFile.getAbsolutePath())
                    .setSaveFileLength(fileLength)
                    .setGlobal(isGlobalSetting)   // 是否全局设置
                    .setAttached(false)
                    .setWaterMarkInfo(waterMarkBean)
                    .setTransformListener(e -> {
                        // Errors from the transformation are forwarded to onFailed, so onFailed
                        // can be reached from here as well as from onLoadFailed.
                        if (handlePhotoInterface != null) {
                            handlePhotoInterface.onFailed(e);
                        }
                    })
                    .build();


        // Loads through the application context, so the request is not bound to any Activity's
        // lifecycle.
        Glide.with(ApplicationContext.context)
                .load(oldFile.getAbsolutePath())
                .format(DecodeFormat.PREFER_RGB_565)
                .override(imageOption.getWidth(), imageOption.getHeight())
                .apply(RequestOptions.bitmapTransform(waterMarkTransformation))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                        if (handlePhotoInterface != null) {
                            handlePhotoInterface.onFailed(e);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).into(customTarget);
    }

    /**
     * 拍照不传水印的图片
     *
     * @param aiUri
     * @param saveFile
     * @param context
     * @param waterStr
     * @param waterMarkStyle
     * @param waterMarkPosition
     * @param waterMarkComposite
     * @param quality
     * @param isSaveNotWatermark
     * @param handlePhotoInterface
     */
    public static void handleNoWaterPhoto(final AIImageUri aiUri, final File saveFile, final Context context, final WaterMarkHandler waterStr,
                                          final String waterMarkStyle, final String waterMarkPosition,
                                          final String waterMarkComposite, final PhotoQuality quality,
                                          final boolean isSaveNotWatermark, final boolean deleteOldFile, final HandlePhotoInterface handlePhotoInterface) {
        // Uses the same entry checks as handlePhoto: null inputs or a finishing or destroyed
        // Activity end the call without any callback.
        if (aiUri == null || context == null || saveFile == null) {
            return;
        }

        if (context instanceof Activity) {
            Activity checkActivity = (Activity) context;
            if (checkActivity.isFinishing())
                return;
            if (checkActivity.isDestroyed())
                return;
        }

        genWaterMarkProperty(aiUri, waterStr, waterMarkStyle, waterMarkPosition, waterMarkComposite);

        final WeakReference<Context> contextTemp = new WeakReference<>(context);
        // A dialog is always created here, with no flag to turn it off.
        final LifecycleProgressDialog progressDialogTemp = new LifecycleProgressDialog(contextTemp.get());
        final WeakReference<LifecycleProgressDialog> progressDialog = new WeakReference<>(progressDialogTemp);
        progressDialogTemp.setMessage(MultiLanguageKt.translate("正在处理图片，请稍候.."));
        progressDialogTemp.setTitle(MultiLanguageKt.translate("提示"));

        String oldPath = aiUri.localPath;
        final File oldFile = new File(oldPath);
        if (!oldFile.exists() || !saveFile.exists()) {
            return;
        }

        generateWaterMark(aiUri);
        String style = aiUri.waterMark != null ? aiUri.waterMark.waterMarkStyle : "";
        String position = aiUri.waterMark != null ? aiUri.waterMark.waterMarkPosition : "";
        // Compress_No falls back to the Compress_2 length, so this path never keeps the
        // uncompressed size. Other qualities use their own fileSize, and a null quality uses
        // Compress_2.
        int fileLength = PhotoQuality.Compress_2.fileSize;
        if (quality != null) {
            if (quality.fileSize == PhotoQuality.Compress_No.fileSize) {
                fileLength = PhotoQuality.Compress_2.fileSize;
            } else {
                fileLength = quality.fileSize;
            }
        }

        // Uses fixed 600 by 840 bounds whatever the quality.
        ImageOption imageOption = PhotoUtils.getImageOption(oldFile.getAbsolutePath(), 600, 840);

        final CustomTarget<Drawable> customTarget = new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                // Dismisses the dialog before notifying success.
                showDialog(progressDialog, contextTemp, false);
                aiUri.localPath = saveFile.getAbsolutePath();
                aiUri.fileName = saveFile.getName();
                if(handlePhotoInterface != null){
                    handlePhotoInterface.onSuccess(aiUri);
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) { }
        };

        // The watermark text is passed as empty, while the enable flag still follows the composite
        // setting and style and position still come from aiUri.waterMark.
        WaterMarkTransformation waterMarkTransformation = new WaterMarkTransformation.Builder()
                .setWaterMarkEnable(needWaterMark(aiUri))
                .setBackupPic(isSaveNotWatermark)
                .setWaterStr("")
                .setWaterMarkStyle(style)
                .setWaterMarkPosition(position)
                .setSaveFilePath(saveFile.getAbsolutePath())
                .setSaveFileLength(fileLength)
                .setTransformListener(e -> showDialog(progressDialog, contextTemp, false))
                .build();

        // Shown just before the load, subject to showDialog's Activity checks.
        showDialog(progressDialog, contextTemp, true);

        Glide.with(context)
                .load(oldFile.getAbsolutePath())
                .format(DecodeFormat.PREFER_RGB_565)
                .override(imageOption.getWidth(), imageOption.getHeight())
                .apply(RequestOptions.bitmapTransform(waterMarkTransformation))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                        showDialog(progressDialog, contextTemp, false);
                        if(handlePhotoInterface != null){
                            handlePhotoInterface.onFailed(e);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).into(customTarget);
    }

    /**
     * 显示/关闭处理进度对话框，仅在Activity未结束时生效
     *
     * @param progressDialog
     * @param contextTemp
     * @param flag
     */
    private static void showDialog(WeakReference<LifecycleProgressDialog> progressDialog,
                                   WeakReference<Context> contextTemp, boolean flag) {
        // If either weak reference is null or already cleared, the call does nothing.
        if (progressDialog == null || progressDialog.get() == null || contextTemp == null
                || contextTemp.get() == null) {
            return;
        }

        LifecycleProgressDialog pdTemp = progressDialog.get();
        Context contextTemp1 = contextTemp.get();

        // Only Activity contexts are handled, so with any other Context the dialog is never shown
        // or dismissed.
        if (!(contextTemp1 instanceof Activity)) {
            return;
        }
        Activity checkActivity = (Activity) contextTemp1;
        if (checkActivity.isFinishing())
            return;
        if (checkActivity.isDestroyed())
            return;

        // Exceptions from show or dismiss are printed and swallowed, so the processing callbacks
        // still run.
        try {
            if (flag) {
                pdTemp.show();
            } else {
                pdTemp.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 图片专属水印信息生成
     *
     * @param aiUri
     * @param waterMarkHandler
     * @param waterMarkStyle
     * @param waterMarkPosition
     * @param waterMarkComposite
     */
    private static void genWaterMarkProperty(final AIImageUri aiUri, final WaterMarkHandler waterMarkHandler,
                                             String waterMarkStyle, String waterMarkPosition, String waterMarkComposite) {
        // Overwrites all four fields, even with null style or position. A null handler gives an
        // empty description; otherwise makeWaterMark is called once here.
        aiUri.waterMark.waterMarkComposite = waterMarkComposite;
        aiUri.waterMark.waterMarkDes = waterMarkHandler == null ? "" : waterMarkHandler.makeWaterMark();
        aiUri.waterMark.waterMarkStyle = waterMarkStyle;
        aiUri.waterMark.waterMarkPosition = waterMarkPosition;
    }

    /**
     * 全局水印信息生成
     *
     * @param aiUri  图片对象
     * @param waterMarkComposite  是否有水印
     */
    private static void genWaterMarkPropertyForGlobal(final AIImageUri aiUri, WaterMarkBean waterMarkBean, String waterMarkStyle,
                                                      String waterMarkPosition, String waterMarkComposite) {
        aiUri.waterMark.waterMarkComposite = waterMarkComposite;
        // Builds three lines: page and user name, then time and date/weekday separated by two
        // spaces, then address. For example, "A", "09:00", "Mon" and "X" give "A\n09:00  Mon\nX".
        aiUri.waterMark.waterMarkDes = waterMarkBean == null ? "" :
                waterMarkBean.getPageAndUserName() + "\n" + waterMarkBean.getTime() + "  " + waterMarkBean.getDateAndWeekday() + "\n" + waterMarkBean.getAddress();
        aiUri.waterMark.waterMarkBean = waterMarkBean == null ? null : waterMarkBean;
        aiUri.waterMark.waterMarkStyle = waterMarkStyle;
        aiUri.waterMark.waterMarkPosition = waterMarkPosition;
    }

    /**
     * 图片是否添加水印
     *
     * @param aiUri
     * @return
     */
    private static Boolean needWaterMark(AIImageUri aiUri) {
        // Only the exact, case-sensitive value "blended" enables the watermark; null or any other
        // composite value disables it.
        return "blended".equals(aiUri.waterMark.waterMarkComposite);
    }

    /**
     * 获取已生成的水印内容
     *
     * @param aiUri
     * @return
     */
    private static String generateWaterMark(AIImageUri aiUri) {
        String des = aiUri.waterMark.waterMarkDes;

        // Null or empty becomes "", so callers never pass null text to the builder.
        return TextUtils.isEmpty(des) ? "" : des;
    }

    /**
     * 直接获取水印内容,不保存内容
     *
     * @return
     */
    public static String genWaterMark(WaterMarkHandler waterMarkHandler) {
        // Calls makeWaterMark without storing the result anywhere; a null handler gives "".
        String waterStr = waterMarkHandler == null ? "" : waterMarkHandler.makeWaterMark();
        return waterStr;
    }

    /**
     * 获取水印内容，先从保存的水印取，取不到再从Handler中取
     *
     * @param aiPhotoValue
     * @param waterMarkHandler
     * @return
     */
    public static String getWaterMarkDes(AIPhotoValue aiPhotoValue, WaterMarkHandler waterMarkHandler) {
        // A stored non-empty description wins. A null aiPhotoValue or empty stored text falls
        // through to the handler, and a null handler gives "". aiPhotoValue.waterMark is
        // dereferenced whenever aiPhotoValue is non-null.
        if (aiPhotoValue != null && !TextUtils.isEmpty(aiPhotoValue.waterMark.waterMarkDes)) {
            return aiPhotoValue.waterMark.waterMarkDes;
        }
        return waterMarkHandler == null ? "" : waterMarkHandler.makeWaterMark();
    }

    /**
     * 生成带水印属性的图片对象
     *
     * @param waterMarkHandler
     * @param waterMarkStyle
     * @param waterMarkPosition
     * @param waterMarkComposite
     * @return
     */
    public static AIImageUri genWaterMark(WaterMarkHandler waterMarkHandler, String waterMarkStyle,
                                          String waterMarkPosition, String waterMarkComposite) {
        // Returns a fresh AIImageUri that carries only watermark settings and no file path.
        AIImageUri aiUri = new AIImageUri();
        aiUri.waterMark.waterMarkComposite = waterMarkComposite;
        aiUri.waterMark.waterMarkDes = waterMarkHandler == null ? "" : waterMarkHandler.makeWaterMark();
        aiUri.waterMark.waterMarkStyle = waterMarkStyle;
        aiUri.waterMark.waterMarkPosition = waterMarkPosition;
        // The description is cleared when the composite is not "blended", even though
        // makeWaterMark was already called, so a non-watermarked result carries no text.
        if (!needWaterMark(aiUri)) {
            aiUri.waterMark.waterMarkDes = "";
        }
        return aiUri;
    }
}
