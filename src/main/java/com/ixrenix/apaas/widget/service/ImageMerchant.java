/*
 * Loads storage-backed images into Android views and bitmaps through Glide, and keeps one
 * process-wide instance that marks whether a user session is active. userLogin creates that
 * instance and registers the storage loader so Glide can open ImageURI models as streams; the
 * static loaders rely on that registration being done first. userLogout drops the instance, after
 * which clearCache does nothing. When a watermark is attached, the view loader adds a
 * WaterMarkTransformation and bypasses Glide's caches.
 */
package com.ixrenix.apaas.widget.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.InputStream;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixrenix.apaas.engine.core.imagermerchant.OSSModelLoaderFactory;
import com.ixrenix.apaas.photolib.core.WaterMark;
import com.ixrenix.apaas.servicese.storageservice.ImageURI;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.CompletionCallback;
import com.ixrenix.apaas.utils.FileUtil;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.apaas.widget.R;

public class ImageMerchant {

    /**
     * Null before userLogin and after userLogout; volatile so the static clearCache sees the value
     * written by whichever thread logged in or out.
     */
    private static volatile ImageMerchant imageMerchant;

    /**
     * 唯一入口，登录后调用
     */
    public void userLogin() {
        // Each login replaces any previous instance without calling suspend on it.
        imageMerchant = new ImageMerchant();
        // Glide reads the stored photos (ImageURI) through the object storage's loader.
        Glide.get(ApplicationContext.context).getRegistry().replace(ImageURI.class, InputStream.class, new OSSModelLoaderFactory());
    }

    /**
     * 唯一出口，登出时调用
     */
    public void userLogout() {
        if (imageMerchant != null) {
            imageMerchant.suspend();
        }
        ImageMerchant.imageMerchant = null;
    }

    public static void setImageIntoView(ImageURI imageURI, ImageView imageView, RequestOptions requestOptions, Drawable errorDrawable) {
        setImageIntoView(null, imageURI, imageView, requestOptions, errorDrawable);
    }

    public static void setImageIntoView(WaterMark waterMark, ImageURI imageURI, ImageView imageView, RequestOptions requestOptions, Drawable errorDrawable) {
        // Only the "attached" composite mode draws the watermark at display time; any other value,
        // or a null watermark, takes the plain path below.
        if (waterMark != null && "attached".equals(waterMark.waterMarkComposite)) {
            WaterMarkTransformation waterMarkTransformation = WaterMarkTransformation.buildPreview(waterMark);
            Context context = imageView.getContext();
            RequestOptions option = requestOptions != null ? requestOptions : new RequestOptions();
            // Falls back to the shared failure image; the error request loads this drawable into
            // the same view when the main load fails.
            Drawable errorD = errorDrawable != null ? errorDrawable : ApplicationContext.context.getDrawable(R.drawable.form_image_pictures_failed);
            // Both caches are off on this path, so each display decodes and transforms again
            // instead of reusing a stored result.
            RequestBuilder request = Glide.with(context).load(imageURI)
                    .skipMemoryCache(true)     //禁用内存缓存功能
                    .diskCacheStrategy(DiskCacheStrategy.NONE);   //禁用磁盘缓存功能
            // The caller's options are applied after the watermark transform, so where both set
            // the same option the caller's value wins.
            request.apply(RequestOptions.bitmapTransform(waterMarkTransformation))
                    .apply(option)
                    .error(Glide.with(context).load(errorD))
                    .into(imageView);
        } else {
            Context context = imageView.getContext();
            RequestOptions option = requestOptions != null ? requestOptions : new RequestOptions();
            Drawable errorD = errorDrawable != null ? errorDrawable : ApplicationContext.context.getDrawable(R.drawable.form_image_pictures_failed);
            Glide.with(context).load(imageURI).apply(option).error(Glide.with(context).load(errorD)).into(imageView);
        }
    }

    public static void downloadImage(ImageURI imageURI, RequestOptions requestOptions, final CompletionCallback<Bitmap> callback) {
        RequestOptions option = requestOptions != null ? requestOptions : new RequestOptions();
        // Uses the application context so the load is not bound to an activity's lifecycle;
        // CustomTarget without a size asks for the original size unless the options override it.
        Glide.with(ApplicationContext.Companion.getContext()).asBitmap().load(imageURI).apply(option).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (callback != null) {
                    callback.successHandler(resource);
                }
            }

            // Nothing from the delivered bitmap is held here, so there is nothing to release.
            @Override
            public void onLoadCleared(Drawable placeholder) {

            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                if (callback != null) {
                    // Glide's failure cause is not forwarded; callers only receive this generic
                    // exception.
                    callback.failHandler(new Exception("图片下载失败"));
                }
            }
        });
    }


    public static void clearCache() {
        // Reads the volatile field once so the null check and the call use the same instance.
        ImageMerchant current = ImageMerchant.imageMerchant;
        if (current == null) return;
        current.clearImage();
    }

    private void clearImage() {
        FileUtil.clearDir(PathConstant.IMAGEPATH);
    }

    private void suspend() {

    }

}
