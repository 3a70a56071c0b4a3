package net.dalrezo.aidetect.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Decodes the photos sent to detection and turns them upright by their EXIF orientation.
 */
public class DecodeImage {
    public static Bitmap fromFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap fromByte(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** The EXIF rotation of the photo in degrees (0, 90, 180, 270). */
    public static int getRotateAngle(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap setRotateAngle(int angle, Bitmap bitmap) {
        if (bitmap == null || angle == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap autoRotationBitmap(String path) {
        return setRotateAngle(getRotateAngle(path), fromFile(path));
    }
}
