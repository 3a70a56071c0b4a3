/*
 * Glide bitmap transformation that cuts a strip off the bottom of images shown in wider-than-tall
 * targets and passes other images through unchanged. The strip is 20dp, converted to pixels with
 * the system display density.
 */
package com.ixrenix.quarora.form.activity;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.UUID;

public class AttenceBitmapTransformation extends BitmapTransformation {

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap bitmap;
        // Only wider-than-tall targets are cropped. The top-left outWidth by (outHeight - 20dp)
        // region is kept, clamped to the source size; a crop with no height is skipped.
        int cropHeight = Math.min(outHeight - dp2px(20), toTransform.getHeight());
        if (outWidth > outHeight && cropHeight > 0) {
            //裁剪
            bitmap = Bitmap.createBitmap(toTransform, 0, 0, Math.min(outWidth, toTransform.getWidth()), cropHeight);
        } else {
            // The input bitmap itself is returned, not a copy.
            bitmap = toTransform;
        }
        return bitmap;
    }

    private void setCanvasBitmapDensity(Bitmap toTransform, Bitmap bitmap) {
        bitmap.setDensity(toTransform.getDensity());
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // A fresh random UUID is appended on every call, so each request hashes a different key
        // and stored transformed results are not matched again.
        String key = "com.ixrenix.smartsfa" + UUID.randomUUID().toString();
        try {
            key.getBytes("UTF-8");
            messageDigest.update(key.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private int dp2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Rounds to the nearest pixel: at density 3.0, 20dp gives 20 * 3 + 0.5 = 60.5, which the
        // cast truncates to 60.
        return (int) (dpValue * scale + 0.5f);
    }
}
