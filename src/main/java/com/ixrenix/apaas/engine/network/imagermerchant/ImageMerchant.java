/*
 * Loads images with Glide, either into an ImageView or as a Bitmap passed to a callback, and can
 * draw a watermark over them through a bitmap transformation when the watermark's composite mode
 * is "attached". A static instance is created by userLogin and dropped by userLogout. clearCache
 * works only while that instance exists, and it then empties the image directory. The loading
 * methods are static and run whether or not an instance exists.
 */
package com.ixrenix.apaas.engine.network.imagermerchant;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixrenix.apaas.base.component.view.PathConstant;
import com.ixrenix.apaas.photolib.core.WaterMark;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.CompletionCallback;
import com.ixrenix.apaas.utils.FileUtil;
import com.ixrenix.apaas.widget.service.WaterMarkTransformation;

/**
 * 图片加载管理中心
 */
public class ImageMerchant {

    /**
     * Set by userLogin and cleared by userLogout; clearCache checks it, so the image directory is
     * emptied only between a login and the next logout. volatile makes a new value visible to
     * other threads at once.
     */
    private static volatile ImageMerchant imageMerchant;

    /**
     * Each call installs a fresh instance; clearCache does nothing until this has run.
     */
    public void userLogin() {
        //主要用来初始化imageMerchant
        imageMerchant = new ImageMerchant();
    }

    /**
     * Calls suspend on the current instance before dropping it; after this, clearCache is a no-op
     * until the next userLogin.
     */
    public void userLogout() {
        if (imageMerchant != null) {
            imageMerchant.suspend();
        }
        imageMerchant = null;
    }

    /**
     * 设置图片到view上
     *
     * @param o             图片地址
     * @param view          加载到的控件
     * @param options       自定义配置 null表示使用默认值
     * @param failedDrawale 失败占位图 null表示使用默认
     */
    public static void setImageIntoView(ImageURI o, ImageView view, RequestOptions options, Drawable failedDrawale) {
        // Passes a null watermark, so the overload below always takes its plain branch.
        setImageIntoView(null,o,view,options,failedDrawale);
    }

    /**
     * 设置图片到view上
     *
     * @param waterMark     水印配置 null表示不加水印
     * @param o             图片地址
     * @param view          加载到的控件
     * @param options       自定义配置 null表示使用默认值
     * @param failedDrawale 失败占位图 null表示使用默认
     */
    public static void setImageIntoView(WaterMark waterMark,ImageURI o, ImageView view, RequestOptions options, Drawable failedDrawale) {
        // Only the "attached" composite mode adds a watermark; a null watermark or any other mode
        // takes the plain branch. Calling equals on the literal means a null waterMarkComposite is
        // not a problem.
        if (waterMark != null && "attached".equals(waterMark.waterMarkComposite)) {
            WaterMarkTransformation wmtf = null;
            // When the bean asks for a preview, the transformation is also marked global and
            // attached and gets the whole bean; otherwise only the text, style and position are
            // set.
            if (waterMark.waterMarkBean != null && waterMark.waterMarkBean.getShowPreview()) {
                wmtf = new WaterMarkTransformation.Builder()
                        .setWaterStr(waterMark.waterMarkDes)
                        .setGlobal(true)
                        .setAttached(true)
                        .setWaterMarkInfo(waterMark.waterMarkBean)
                        .setWaterMarkEnable(true)
                        .setWaterMarkStyle(waterMark.waterMarkStyle)
                        .setWaterMarkPosition(waterMark.waterMarkPosition)
                        .build();
            } else {
                wmtf = new WaterMarkTransformation.Builder()
                        .setWaterStr(waterMark.waterMarkDes)
                        .setWaterMarkEnable(true)
                        .setWaterMarkStyle(waterMark.waterMarkStyle)
                        .setWaterMarkPosition(waterMark.waterMarkPosition)
                        .build();
            }

            Context context = view.getContext();
            RequestOptions requestOptions = options == null ? new RequestOptions() : options;
            // With no failure drawable given, the packaged failure image is fetched through the
            // application context.
            Drawable resourceId = failedDrawale == null ? ApplicationContext.context.getDrawable(com.ixrenix.apaas.engine.R.drawable.form_image_pictures_failed) : failedDrawale;

            // Both caches are skipped, so each call decodes the source again and the watermarked
            // result is kept in neither memory nor disk cache. The caller's options are applied
            // after the watermark transform, so they merge on top of it. The error builder is a
            // second Glide request that shows the failure drawable if the main load fails.
            RequestBuilder<Drawable> builder = Glide.with(context)
                    .load(o)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .apply(RequestOptions.bitmapTransform(wmtf))
                    .apply(requestOptions)
                    .error(Glide.with(context).load(resourceId));
            // into starts the load asynchronously and binds it to the view, so a later load into
            // the same view cancels this one.
            builder.into(view);
        } else {
            // No cache overrides here, so Glide's default memory and disk caching apply along with
            // the caller's options.
            Context context = view.getContext();
            RequestOptions requestOptions = options == null ? new RequestOptions() : options;
            Drawable resourceId = failedDrawale == null ? ApplicationContext.context.getDrawable(com.ixrenix.apaas.engine.R.drawable.form_image_pictures_failed) : failedDrawale;
            RequestBuilder<Drawable> builder = Glide.with(context)
                    .load(o)
                    .apply(requestOptions)
                    .error(Glide.with(context).load(resourceId));
            builder.into(view);
        }


    }

    /**
     * Decodes to a Bitmap under the application context, so the request is not bound to any
     * activity's lifecycle. With a null callback the load still runs, but its result is dropped.
     */
    public static void downloadImage(ImageURI o, RequestOptions options, CompletionCallback<Bitmap> callback) {
        RequestOptions requestOptions = options == null ? new RequestOptions() : options;
        Glide.with(ApplicationContext.Companion.getContext())
                .asBitmap()
                .load(o)
                .apply(requestOptions).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (callback != null)
                    callback.successHandler(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // Every failure reports the same generic exception with a fixed message; Glide's
                // cause is not passed on.
                if (callback != null)
                    callback.failHandler(new Exception("图片下载失败"));
            }
        });
    }

    /**
     * Returns without doing anything before userLogin or after userLogout.
     */
    public static void clearCache() {
        if (imageMerchant == null) return;
        imageMerchant.clearImage();
    }

    private void clearImage() {
        // Removes the files under PathConstant.IMAGEPATH only; Glide's own caches are not touched
        // here.
        FileUtil.clearDir(PathConstant.IMAGEPATH);
    }

    private void suspend() {

    }
}
