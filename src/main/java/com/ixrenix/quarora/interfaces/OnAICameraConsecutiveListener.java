/*
 * Receives the images from a series of captures as a single list, and offers a default step for
 * each photo taken that rewrites the image file in place. That step decodes the file, rotates the
 * bitmap upright by the orientation angle read from the file, then compresses it back to the same
 * path at quality 90. It returns true once the file is written and false if any step throws.
 */
package com.ixrenix.quarora.interfaces;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.ixrenix.apaas.photolib.camerax.WaterMarkBean;
import com.ixrenix.apaas.photolib.util.PhotoUtils;
import com.ixrenix.quarora.bean.AIImageUri;

import java.io.File;
import java.util.List;

public interface OnAICameraConsecutiveListener {
    void onCamera(List<AIImageUri> aiImageUri);

    default boolean onPhotoTaken(AIImageUri aiImageUri, WaterMarkBean bean) {
        try {
            File file = new File(aiImageUri.localPath);
            Bitmap bitmap = PhotoUtils.decodeImageFile(file.getPath());
            int degree = PhotoUtils.readPictureDegree(file.getPath());
            // A degree of 0 skips the rotation and only recompresses the image.
            if (degree != 0){
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                // The rotated copy replaces the decoded bitmap, with filtering on; width and
                // height swap for 90 or 270 degrees.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            PhotoUtils.compressBitmapToFile(bitmap, file.getPath(), 90);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
