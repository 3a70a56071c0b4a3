/*
 * Encodes Bitmaps as JPEG and writes them to files. Both public compress methods encode into
 * memory with the strategy chosen by the option's type: quality steps down to fit a size, a
 * percentage scale, or fitting inside a width and height. Only after that do they write the bytes
 * to the file. compressBitmapToFile recycles the source bitmap, and bitmapToFile leaves it usable.
 * saveBitmap writes at full quality with no option.
 */
package net.dalrezo.aidetect.utils.compressimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;

import net.dalrezo.aidetect.utils.LogUtils;

/**
 * 根据配置对图片进行压缩
 */
public class CompressImage {
    /**
     * 调整图片的大小保存进文件
     *
     * @param originImg 需要调整大小的图片对象
     * @param filePath  文件的绝对路径
     * @param config    调整的配置信息
     */
    public static boolean compressBitmapToFile(Bitmap originImg, String filePath, CompressOption config) {
        // A null config or a null type throws NullPointerException on the switch. That is caught
        // below, and the method returns false.
        if (originImg == null)
            return false;

        FileOutputStream outputStream = null;
        boolean isSaved = true;
        SoftReference<Bitmap> imgReference = null;
        try {
            imgReference = new SoftReference<Bitmap>(originImg);
            if (imgReference.get() != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                switch (config.type) {
                    case STORESIZE:
                        compressStoreSize(imgReference, byteArrayOutputStream, (CompressOption.StoreSize) config);
                        break;
                    case RATIO:
                        compressRatio(imgReference, byteArrayOutputStream, (CompressOption.Ratio) config);
                        break;
                    case SIZERATIO:
                        compressSizeRatio(imgReference, byteArrayOutputStream, (CompressOption.SizeRatio) config);
                        break;
                }
                // The file is opened only after encoding has finished in memory. If an earlier
                // step throws, an existing file at filePath is left as it was.
                outputStream = new FileOutputStream(filePath);
                outputStream.write(byteArrayOutputStream.toByteArray());
                outputStream.flush();
                byteArrayOutputStream.close();
                if (imgReference.get() != null) {
                    // After a successful write the caller's bitmap is recycled, so the caller must
                    // not draw or reuse it after this call.
                    imgReference.get().recycle();
                }
            } else {
                isSaved = false;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            isSaved = false;
        } catch (IOException e) {
            LogUtils.e(e.getMessage());
            isSaved = false;
        } finally {
            try {
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                LogUtils.e(e.getMessage());
            }
            if (imgReference != null && imgReference.get() != null && !imgReference.get().isRecycled()) { //判断bitmap的引用状态
                imgReference.get().recycle();
            }
        }
        return isSaved;
    }


    /**
     * Creates missing parent directories, then writes quality-100 JPEG. Any exception, such as an
     * unwritable path, is logged and gives false. The bitmap is not recycled.
     */
    public static boolean saveBitmap(Bitmap bitmap, String filePath) {


        OutputStream os = null;
        try {
            File imageFile = new File(filePath);
            File parentFile = imageFile.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }
            os = new FileOutputStream(imageFile);
            boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            return compressed;
        } catch (Exception e) {
            Log.e("TAG", "Error saving bitmap", e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }
        return false;
    }

    /**
     * Same path as compressBitmapToFile, but the source bitmap is never recycled, so the caller
     * keeps ownership of it.
     */
    public static boolean bitmapToFile(Bitmap originImg, String filePath, CompressOption config) {
        if (originImg == null)
            return false;

        FileOutputStream outputStream = null;
        boolean isSaved = true;
        try {
            SoftReference<Bitmap> imgReference = new SoftReference<Bitmap>(originImg);
            if (imgReference.get() != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                switch (config.type) {
                    case STORESIZE:
                        compressStoreSize(imgReference, byteArrayOutputStream, (CompressOption.StoreSize) config);
                        break;
                    case RATIO:
                        compressRatio(imgReference, byteArrayOutputStream, (CompressOption.Ratio) config);
                        break;
                    case SIZERATIO:
                        compressSizeRatio(imgReference, byteArrayOutputStream, (CompressOption.SizeRatio) config);
                        break;
                }
                outputStream = new FileOutputStream(filePath);
                outputStream.write(byteArrayOutputStream.toByteArray());
                outputStream.flush();
                byteArrayOutputStream.close();
            } else {
                isSaved = false;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            isSaved = false;
        } catch (IOException e) {
            LogUtils.e(e.getMessage());
            isSaved = false;
        } finally {
            try {
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                LogUtils.e(e.getMessage());
            }
        }
        return isSaved;
    }


    /**
     * 通过压缩图片所占空间大小调整图片
     */
    private static void compressStoreSize(SoftReference<Bitmap> imgReference, ByteArrayOutputStream byteArrayOutputStream, CompressOption.StoreSize config) {
        // Tries quality 100, then 95, 90 and so on down to 10, stopping at the first encoding
        // within maxKB × 1024 bytes. With maxKB 200 the limit is 204800 bytes, and there are at
        // most 19 encodings. If even quality 10 is too large, that encoding is kept.
        int compressValue = 100;
        imgReference.get().compress(Bitmap.CompressFormat.JPEG, compressValue, byteArrayOutputStream);
        while (byteArrayOutputStream.toByteArray().length > config.maxKB * 1024 && compressValue > 10) {
            byteArrayOutputStream.reset();
            compressValue -= 5;
            if (imgReference.get() != null) {
                imgReference.get().compress(Bitmap.CompressFormat.JPEG, compressValue, byteArrayOutputStream);
            }
        }
    }

    /**
     * 通过压缩比例调整图片的大小
     */
    private static void compressRatio(SoftReference<Bitmap> imgReference, ByteArrayOutputStream byteArrayOutputStream, CompressOption.Ratio config) {
        // ratio is the percentage of each side that is kept. Ratio 50 makes 1000 px 500 px, ratio
        // 60 makes it 600 px. A ratio of 0 gives an empty size, and Bitmap.createBitmap throws
        // IllegalArgumentException, which the callers do not catch.
        int newW = Math.round(imgReference.get().getWidth() * config.ratio / 100f);
        // Math.round turns a half pixel up: a 333 px side at ratio 50 gives 166.5, which becomes
        // 167.
        int newH = Math.round(imgReference.get().getHeight() * config.ratio / 100f);
        //新建一个新的输出图片
        Bitmap newbmp = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_8888);
        // With a null source rectangle the whole original is scaled to fill the newW × newH
        // destination, so drawing does the resizing.
        Canvas canvas = new Canvas(newbmp);
        //新建一个矩形
        Rect src = new Rect(0, 0, newW, newH);

        //把原始图像绘制到新的图像中
        canvas.drawBitmap(imgReference.get(), null, src, null);
        // The scaled copy is encoded at the option's quality; the original bitmap is not changed
        // here.
        newbmp.compress(Bitmap.CompressFormat.JPEG, config.quality, byteArrayOutputStream);
    }

    /**
     * 通过指定图片的大小来压缩图片
     */
    private static void compressSizeRatio(SoftReference<Bitmap> imgReference, ByteArrayOutputStream byteArrayOutputStream, CompressOption.SizeRatio config) {
        // The larger of the two side ratios is used, so the result fits inside width × height and
        // keeps its aspect ratio. For example, 4000×3000 into 1000×1000 gives ratios 4 and 3, so
        // it becomes 1000×750. A smaller image is enlarged: 500×250 gives 1000×500. A target side
        // of 0 makes the ratio infinite, the size becomes 0, and createBitmap throws.
        float ratioResult = Math.max((float) imgReference.get().getWidth() / (float) config.width, (float) imgReference.get().getHeight() / (float) config.height);
        int newW = Math.round(imgReference.get().getWidth() / ratioResult);
        int newH = Math.round(imgReference.get().getHeight() / ratioResult);
        //新建一个新的输出图片
        Bitmap newbmp = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newbmp);
        //新建一个矩形
        Rect src = new Rect(0, 0, newW, newH);

        //把原始图像绘制到新的图像中
        canvas.drawBitmap(imgReference.get(), null, src, null);
        newbmp.compress(Bitmap.CompressFormat.JPEG, config.quality, byteArrayOutputStream);
    }
}
