package com.ixrenix.apaas.photolib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.ixrenix.apaas.photolib.core.ImageOption;
import com.ixrenix.apaas.utils.PathConstant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap and photo-file helpers: decode, rotate, compress, save, back up to the album.
 */
public class PhotoUtils {

    /** The backup copy of a photo: the album folder plus the file's own name. */
    public static String getBackupFilePath(String fileName) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), PathConstant.Root);
        dir.mkdirs();
        return new File(dir, new File(fileName).getName()).getPath();
    }

    public static boolean compressBitmapToFile(Bitmap bitmap, String filePath, int maxKb) {
        return compressBitmapToFile(bitmap, filePath, maxKb, false);
    }

    /**
     * Writes the bitmap as JPEG, lowering the quality until the file fits in maxKb kilobytes.
     */
    public static boolean compressBitmapToFile(Bitmap bitmap, String filePath, int maxKb, boolean recycle) {
        if (bitmap == null || filePath == null) return false;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxKb * 1024L && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        if (recycle) bitmap.recycle();
        return writeBytes(out.toByteArray(), filePath);
    }

    /** Saves the bitmap at full quality, PNG when the path says so, else JPEG. */
    public static boolean saveBitmap2file(Bitmap bitmap, String filePath) {
        if (bitmap == null || filePath == null) return false;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.CompressFormat format = filePath.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        return bitmap.compress(format, 100, out) && writeBytes(out.toByteArray(), filePath);
    }

    private static boolean writeBytes(byte[] bytes, String filePath) {
        File file = new File(filePath);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            os.write(bytes);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Copies the file into the public pictures folder and tells the media scanner. */
    public static boolean copyFileToAlbum(Context context, String filePath) {
        File src = new File(filePath);
        if (!src.exists()) return false;
        String target = getBackupFilePath(src.getName());
        if (!target.equals(src.getPath())) {
            try (InputStream in = new FileInputStream(src); OutputStream os = new FileOutputStream(target)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        MediaScannerConnection.scanFile(context, new String[]{target}, null, null);
        return true;
    }

    /** Whether the photo file exists; a bare name is looked up in the image folder. */
    public static boolean isFileExist(String fileName) {
        if (fileName == null || fileName.isEmpty()) return false;
        File file = new File(fileName);
        return file.isAbsolute() ? file.exists() : new File(PathConstant.IMAGEPATH, fileName).exists();
    }

    public static long getFileSize(File file) {
        return file != null && file.exists() ? file.length() : 0;
    }

    /** True when the file does not decode as an image. */
    public static boolean checkImgDamage(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return options.outWidth <= 0 || options.outHeight <= 0;
    }

    /**
     * The image's size scaled down (never up), keeping its aspect, so that its short side is at
     * most shortSide and its long side at most longSide.
     */
    public static ImageOption getImageOption(String filePath, int shortSide, int longSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int w = options.outWidth, h = options.outHeight;
        if (w <= 0 || h <= 0) return new ImageOption(shortSide, longSide);
        int shortS = Math.min(w, h), longS = Math.max(w, h);
        float scale = Math.min(1f, Math.min(shortSide / (float) shortS, longSide / (float) longS));
        return new ImageOption(Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)));
    }

    public static Bitmap decodeImageFile(String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }

    /** Decodes the file with the given sample size (1 = full size, 2 = half, ...). */
    public static Bitmap decodeUriAsBitmap(String filePath, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, inSampleSize);
        return BitmapFactory.decodeFile(filePath, options);
    }

    /** The rotation that the photo's EXIF orientation asks for, in degrees. */
    public static int readPictureDegree(String filePath) {
        try {
            int orientation = new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** Rotates the image file in place by the given degrees. */
    public static void rotationFile(File file, int degree) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) return;
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        saveBitmap2file(rotated, file.getPath());
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
