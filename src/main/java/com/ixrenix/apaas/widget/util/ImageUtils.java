/*
 * Static image helpers built on Android graphics types: greying or tinting an ImageView or
 * Drawable with color filters, decoding a file into a Bitmap that may be downsampled and rotated,
 * and encoding a Bitmap to PNG bytes or size-limited JPEG bytes. The methods share no state. The
 * encoders can recycle the Bitmap they receive, after which the caller must not draw it.
 */
package com.ixrenix.apaas.widget.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;

/**
 * 描述: 图片处理及操作，如置灰，旋转，压缩等
 */
public class ImageUtils {
    public static final String TAG = "ImageUtils";

    /**
     * 设置指定ImageView 图像为灰色
     */
    public static void setImageBecomeGray(ImageView img) {
        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 maps each pixel to its luminance and keeps alpha.
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        img.setColorFilter(filter);
    }

    /**
     * 还原指定ImageView 中图像
     */
    public static void restoreImageOriginal(ImageView img) {
        img.setColorFilter(null);
        img.invalidate();
    }

    /**
     * 设置指定ImageView 图像饱和度
     */
    public static void setImageBecomeGray(ImageView img, float saturation) {
        ColorMatrix colorMatrix = new ColorMatrix();
        // A saturation of 1 keeps the original colours, 0 gives full grey, and values in between
        // blend the two.
        colorMatrix.setSaturation(saturation);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        img.setColorFilter(filter);
    }

    /**
     * 将Drawable转成灰色
     */
    public static Drawable convertDrawableToGrayScale(Drawable drawable) {
        if (drawable == null)
            return null;
        // mutate gives this drawable its own state, so the filter does not reach other drawables
        // loaded from the same resource.
        Drawable res = drawable.mutate();
        // SRC_IN keeps the drawable's alpha and paints each visible pixel plain grey, giving a
        // flat silhouette rather than a luminance greyscale.
        res.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        return res;
    }

    /**
     * 从文件获取图片
     *
     * @param angle       旋转角度
     */
    public static Bitmap getBitmapFromFile(String path, int sampleScale, int angle) {
        try {
            File file = new File(path);

            if (!file.exists()) {
                return null;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // BitmapFactory rounds inSampleSize down to a power of two; e.g. 4 decodes at a
            // quarter of the width and height.
            options.inSampleSize = sampleScale;// 缩小比例（长*宽的比例大小）
            options.inJustDecodeBounds = false;
            Bitmap image1Bitmap = BitmapFactory.decodeFile(path, options);
            if (null == image1Bitmap) {
                Log.v("getBitmapFromFile", "image1.get()==null");
            }

            // If decoding returned null, this rotation throws, and the Exception handler below
            // returns null.
            if (angle != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(angle);

                image1Bitmap = Bitmap.createBitmap(
                        image1Bitmap, 0, 0,
                        image1Bitmap.getWidth(),
                        image1Bitmap.getHeight(),
                        matrix,
                        true);
            }

            return image1Bitmap;
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            // On out-of-memory the decode is retried at double the sample size, e.g. 1, then 2,
            // then 4, each halving width and height again.
            return getBitmapFromFile(path, sampleScale * 2, angle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 把BMP转成byte型数组
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect here.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // The bitmap can be recycled right after compress because the encoded bytes are
            // already in output.
            recycleBitmap(bmp);
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] compressBitmap(Bitmap bgimage, int maxSize) throws OutOfMemoryError {
        SoftReference<Bitmap> bmp = null;
        int options = 100;
        try {
            if (null != bgimage) {
                bmp = new SoftReference<Bitmap>(bgimage);
                if (null != bmp.get()) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    bmp.get().compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                    Log.d(TAG, "origin byte array size : " + byteArrayOutputStream.toByteArray().length / 1024 + "kb");

                    // 逐步降低质量，直到不超过maxSize(kb)或质量降到10
                    while (byteArrayOutputStream.toByteArray().length > maxSize * 1024 && 10 < options) {
                        byteArrayOutputStream.reset(); //清空byteArrayOutputStream
                        // Quality steps through 95, 90 and so on down to 10, at most 18
                        // re-encodes; e.g. maxSize 200 stops once the output is at most 204800
                        // bytes.
                        options -= 5;
                        if (null != bmp.get()) {
                            bmp.get().compress(Bitmap.CompressFormat.JPEG, options, byteArrayOutputStream);
                        }
                    }
                    Log.d(TAG, "final byte array size : " + byteArrayOutputStream.toByteArray().length / 1024 + "kb");

                    // If the output at quality 10 is still too large, that last encoding is
                    // returned anyway.
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    byteArrayOutputStream.close();
                    return byteArray;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, so the caller's bitmap is recycled whenever its reference is
            // still alive, including after a successful return.
            if (null != bmp && null != bmp.get() && !bmp.get().isRecycled()) {
                bmp.get().recycle();
            }
        }
        // Null for a null bitmap or when compression throws one of the caught exceptions.
        return null;
    }


    /**
     * 回收bitmap
     */
    public static void recycleBitmap(final Bitmap bitmap) {
        if (bitmap != null && (!bitmap.isRecycled())) {
            bitmap.recycle();
        }
    }
}
