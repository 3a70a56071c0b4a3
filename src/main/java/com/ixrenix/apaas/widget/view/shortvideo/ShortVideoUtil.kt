/*
 * Reads a local video's first frame, its duration and its frame size, and loads that frame into an
 * ImageView. Each synchronous helper creates its own MediaMetadataRetriever and releases it in
 * finally. Each falls back to null or 0 when anything throws, so callers cannot tell a failure
 * from a real empty value. The two ImageView loaders differ only in taking a File or a path. Both
 * decode through Glide with no disk or memory caching and report through OnLoadImageListener.
 */
package com.ixrenix.apaas.widget.view.shortvideo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.util.Log
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.io.File
import java.util.concurrent.TimeUnit

object ShortVideoUtil {

    /**
     * Log tag taken from the object's class name.
     */
    private val TAG: String = this::class.java.simpleName

    /**
     * 获取视频的第一帧图片
     *
     * @param filePath         视频路径
     */
    fun getVideoFirstFrameBitmap(filePath: String): Bitmap? {
        // Stays null when setDataSource or frame extraction throws, or when no frame is available.
        var bitmap: Bitmap? = null
        val retriever = MediaMetadataRetriever()
        try {
            // 初始化MediaMetadataRetriever用于分析媒体文件
            retriever.setDataSource(filePath)
            // 获得视频的第一帧 getFrameAtTime()
            // getFrameAtTime的参数单位是微秒，这里取1毫秒处的帧
            bitmap = retriever.getFrameAtTime(TimeUnit.MILLISECONDS.toMicros(1))
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                // Released in its own try, so a release error is only printed and the bitmap
                // already read is still returned.
                retriever.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return bitmap
    }

    /**
     * 获取视频第一帧，并通过Glide加载到ImageView上
     *
     * @param context         ImageView所在页面的上下文
     * @param file            视频文件
     * @param imageView       ImageView
     * @param onLoadImageListener 加载监听
     */
    fun getVideoFirstFrameToImageView(
        context: Context, file: File,
        imageView: ImageView, onLoadImageListener: OnLoadImageListener
    ) {
        // Set before loading, so the cropped scale applies to whatever bitmap arrives.
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // frame(1000) asks Glide's video decoder for the frame at 1000 microseconds, the same 1 ms
        // point used by getVideoFirstFrameBitmap. RGB_565 uses two bytes per pixel, and caching is
        // off, so each call decodes the file again.
        Glide.with(context)
            .setDefaultRequestOptions(RequestOptions().frame(1000).centerCrop())
            .asBitmap().load(file).format(DecodeFormat.PREFER_RGB_565)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // Glide delivers this on the main thread, and the listener hears success only
                    // after the bitmap is shown.
                    imageView.setImageBitmap(resource)
                    onLoadImageListener?.onSuccess()
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    Log.d(TAG, "getVideoFirstFrameToImageView(): onLoadCleared...")
                    // Glide may reuse the bitmap once the target is cleared, so the view must drop
                    // it here. This path also fires onFailed, so a listener can see onFailed after
                    // an earlier onSuccess.
                    imageView.setImageDrawable(placeholder)
                    onLoadImageListener?.onFailed()
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    Log.d(TAG, "getVideoFirstFrameToImageView(): onLoadFailed...")
                    // A failure leaves the ImageView's current image untouched.
                    onLoadImageListener?.onFailed()
                }
            })
    }

    /**
     * 获取视频第一帧，并通过Glide加载到ImageView上
     *
     * @param context         ImageView所在页面的上下文
     * @param filePath        视频路径
     * @param imageView       ImageView
     * @param onLoadImageListener 加载监听
     */
    fun getVideoFirstFrameToImageView(
        context: Context, filePath: String,
        imageView: ImageView, onLoadImageListener: OnLoadImageListener
    ) {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // Same Glide request as the File overload, with the path string as the model.
        Glide.with(context)
            .setDefaultRequestOptions(RequestOptions().frame(1000).centerCrop())
            .asBitmap().load(filePath)
            .format(DecodeFormat.PREFER_RGB_565)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    imageView.setImageBitmap(resource)
                    onLoadImageListener?.onSuccess()
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    Log.d(
                        TAG,
                        "getVideoFirstFrameToImageView(): onLoadCleared......"
                    )
                    // Drops the bitmap on clear under the same rule as the File overload, and also
                    // reports onFailed.
                    imageView.setImageDrawable(placeholder)
                    onLoadImageListener?.onFailed()
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    Log.d(
                        TAG,
                        "getVideoFirstFrameToImageView(): onLoadFailed......"
                    )
                    onLoadImageListener?.onFailed()
                }
            })
    }


    /**
     * 获取视频的播放的总时长（单位秒）
     *
     * @param filePath 视频文件路径
     * @return Int
     */
    fun getVideoTimeLength(filePath: String): Int {
        // Duration in whole seconds. It is 0 when the metadata is missing or any step throws,
        // including a non-numeric value in toInt.
        var videoTimeLength = 0
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(filePath)
            // 获取视频总时长（毫秒）
            val extractMetadata = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            if (extractMetadata != null) {
                // The metadata gives milliseconds as text, and integer division truncates: "12999"
                // becomes 12, and any clip under one second returns 0.
                videoTimeLength = extractMetadata.toInt() / 1000
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                retriever.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return videoTimeLength
    }

    /**
     * 获取视频的宽度
     *
     * @param filePath 视频文件路径
     * @return int
     */
    fun getVideoWidth(filePath: String): Int {
        // Width in pixels as stored in the metadata, or 0 on missing metadata or any exception;
        // rotation metadata is not read.
        var videoWidth = 0
        val retriever = MediaMetadataRetriever()
        try {

            retriever.setDataSource(filePath)

            // 获取视频的宽度
            val extractMetadataWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
            if (extractMetadataWidth != null) {
                videoWidth = extractMetadataWidth.toInt()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                retriever.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return videoWidth
    }

    /**
     * Height counterpart of getVideoWidth, with the same fallback of 0 and the same release
     * handling.
     */
    fun getVideoHeight(filePath: String): Int {
        var videoHeight = 0
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(filePath)

            // 获取视频的高度
            val extractMetadataHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
            if (extractMetadataHeight != null) {
                videoHeight = extractMetadataHeight.toInt()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                retriever.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return videoHeight
    }

}
