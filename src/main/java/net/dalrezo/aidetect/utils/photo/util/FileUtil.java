/*
 * Static helpers for preparing, deleting, shrinking and saving image files on device storage.
 * createFile and getCachePath make sure folders exist. deleteDirFile clears a folder's contents by
 * recursing through deleteDirAndFile, which removes children before their parent. The compression
 * methods either halve pixel dimensions through generateScaledBmp until the JPEG bytes fit a byte
 * limit, lower JPEG quality in steps of 5 toward a megabyte limit, or cap the longer side at 2800
 * pixels and hand off to CompressImage. compressBmpFileToTargetSize runs the halving path on
 * ThreadPool and reports through MainThread.postIfNeed.
 */
package net.dalrezo.aidetect.utils.photo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import net.dalrezo.aidetect.XwAiSdk;
import net.dalrezo.aidetect.interfaces.CompressFileCallback;
import net.dalrezo.aidetect.utils.LogUtils;
import net.dalrezo.aidetect.utils.MainThread;
import net.dalrezo.aidetect.utils.ThreadPool;
import net.dalrezo.aidetect.utils.compressimage.CompressImage;
import net.dalrezo.aidetect.utils.compressimage.CompressOption;

public class FileUtil {

    /**
     * Any existing target is deleted first, so the result is a fresh empty file; if folderPath
     * exists as a regular file it is deleted and replaced by a directory, and an Exception is
     * thrown when the directory cannot be created.
     */
    public static File createFile(String folderPath, String fileName) throws Exception{
        File destDir = new File(folderPath,fileName);
        if (destDir.exists()){
            destDir.delete();
        }
        File file = new File(folderPath);
        if (file.exists()){
            if (!file.isDirectory()){
                file.delete();
                if(!file.mkdirs()){
                    throw new Exception("创建文件目录失败！");
                }
            }
        }else{
            if(!file.mkdirs()){
                throw new Exception("创建文件目录失败！");
            }
        }
        destDir.createNewFile();
        return destDir;
    }

    public static void deleteDirFile(String fileName){
        File file = new File(fileName);
        deleteDirFile(file);
    }

    /**
     * 删除指定文件夹内的内容（无法删除自己）
     * @param file
     */
    public static void deleteDirFile(File file){
        // A null file, a missing path or a regular file is left alone.
        if (file != null){
            if (file.exists() && file.isDirectory()){
                File[] files = file.listFiles();
                if (files!=null&&files.length!=0){
                    for (int i = 0; i < files.length; i++) {
                        File file2 = files[i];
                        deleteDirAndFile(file2);
                    }
                }
            }
        }
    }

    /**
     * Depth-first: a directory is deleted only after all its children, because File.delete does
     * not remove a non-empty directory.
     */
    public static void deleteDirAndFile(File file){
        if (file != null){
            if (file.exists()){
                if (file.isFile()){
                    deleteDirOrFile(file);
                }else if (file.isDirectory()){
                    File[] files = file.listFiles();
                    if (files!=null&&files.length!=0){
                        for (int i = 0; i < files.length; i++) {
                            File file2 = files[i];
                            deleteDirAndFile(file2);
                        }
                        deleteDirOrFile(file);
                    }else {
                        deleteDirOrFile(file);
                    }
                }
            }
        }
    }

    //先将当前的文件重命名，再进行删除
    private static boolean deleteFileSafely(File file) {
        if (file != null) {
            // The temporary name is the current millisecond count in the same parent folder; if
            // the rename fails, tmp does not exist and the method returns false.
            String tmpPath = file.getParent() + File.separator + System.currentTimeMillis();
            File tmp = new File(tmpPath);
            file.renameTo(tmp);
            return tmp.delete();
        }
        return false;
    }

    /**
     * 删除文件或空文件夹
     * @param file
     * @return
     */
    private static boolean deleteDirOrFile(File file){
        return file.delete();
    }

    /**
     * 压缩文件为给定大小
     * @param file 压缩的原文件
     * @param size 期望压缩值
     * @param callback 回调
     */
    public static void compressBmpFileToTargetSize(final File file, final long size,final CompressFileCallback callback){
        // All decoding, scaling and writing happen on a ThreadPool worker, and the callback is
        // invoked through MainThread.postIfNeed.
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                // Files already within size are reported as success with their original path and
                // are left unchanged.
                if (file.length() > size)
                { //判断bitmap占用空间是否大于允许最大空间 如果大于则压缩 小于则不压缩
                    Bitmap bitmap;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    // 缩放比
                    int wRatio = options.outWidth  / 2;
                    int hRatio = options.outHeight / 2;
                    int quality = 100;
                    //创建一个字节数组输出流
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // generateScaledBmp recycles the bitmap it is given, so each later pass scales
                    // the previous reduced bitmap, not the decoded original.
                    bitmap = generateScaledBmp(bitmap, wRatio, hRatio, baos, quality);
                    //循环判断如果压缩后图片大小是否满足 如果不满足则继续压缩
                    int j = 0;
                    // j runs from 0 to 10, allowing at most 11 further halvings, so the written
                    // bytes can still exceed size once the limit is reached.
                    while (baos.size() > size && j <= 10) {
                        //重置baos
                        wRatio = wRatio / 2;
                        hRatio = hRatio / 2;
                        j++;
                        baos.reset();
                        bitmap = generateScaledBmp(bitmap, wRatio, hRatio, baos, quality);
                    }
                    FileOutputStream fos = null;
                    try {
                        // Overwrites the source file in place with the compressed JPEG bytes.
                        fos = new FileOutputStream(file);
                        fos.write(baos.toByteArray());
                        fos.flush();
                        fos.close();
                        MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                            @Override
                            public void handler() {
                                callback.success(file.getAbsolutePath());
                            }
                        });

                    }catch (Exception e){
                        closeQuietly(fos);
                        LogUtils.e(e.getMessage());
                        MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                            @Override
                            public void handler() {
                                // The same file's path is never reported on failure; the caller
                                // gets only the exception.
                                callback.fail(e);
                            }
                        });
                    }

                }else {
                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                        @Override
                        public void handler() {
                            callback.success(file.getAbsolutePath());
                        }
                    });
                }
            }
        });

    }

    /**
     * The limit is in megabytes, for example 1.5 → 1,572,864 bytes. Quality goes 90, 85, … down to
     * 5, so there are at most 17 re-encodes, and the loop stops at 5 even if the output is still
     * too large.
     */
    public static String compressBmpImageToTarget(String outputFilePath, Bitmap bitMap,
                                                  double expectFileSizeInMb){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 90;
        bitMap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while(baos.toByteArray().length > expectFileSizeInMb * 1024d * 1024d){
            baos.reset();
            quality -= 5;
            bitMap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            LogUtils.d("当前文件大小" + baos.toByteArray().length);
            if(quality == 5){
                break;
            }
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(new File(outputFilePath));
            outputStream.write(baos.toByteArray());
            outputStream.flush();
            outputStream.close();
            baos.flush();
            baos.close();
        } catch (Exception e){
            closeQuietly(outputStream);
            e.printStackTrace();
            // A write failure returns null; on success the output path is returned.
            return null;
        }
        return outputFilePath;
    }

    public static String compressBmpImageToTargetScale(String outputFilePath, Bitmap bitMap){
        int realWidth = bitMap.getWidth();
        int realHeight = bitMap.getHeight();
        int suitableWidth = 2800;
        int suitableHeight = 2800;
        // Landscape 4000×3000 gives 2800×2100 and portrait 3000×4000 gives 2100×2800; square or
        // already small images fall to the last branch, for example 1200×900 stays 1200×900.
        if(realWidth > realHeight && realWidth > suitableWidth) {
            suitableHeight = realHeight * suitableWidth / realWidth;
        } else if(realHeight > realWidth && realHeight > suitableWidth) {
            suitableWidth = realWidth * suitableWidth / realHeight;
        } else {
            suitableWidth = Math.min(realWidth, suitableWidth);
            suitableHeight = Math.min(realHeight, suitableHeight);
        }
        LogUtils.d("宽：" + suitableWidth + "===高:" + suitableHeight);

        // JPEG quality comes from the SDK config when one is set and otherwise defaults to 100;
        // null is returned when saving fails.
        boolean saved = CompressImage.bitmapToFile(bitMap,outputFilePath,
                new CompressOption.SizeRatio(suitableWidth, suitableHeight,
                        XwAiSdk.getInstance().getConfig() != null ? XwAiSdk.getInstance().getConfig().getQuality() : 100));
        return saved ? outputFilePath : null;
    }


    /**
     * 压缩文件为给定大小
     * @param file 压缩的原文件
     * @param size 期望压缩值
     */
    public static String compressBmpFileToTarget(File file, long size){
        if (file.length() > size)
        { //判断bitmap占用空间是否大于允许最大空间 如果大于则压缩 小于则不压缩
            Bitmap bitmap;
            BitmapFactory.Options options = new BitmapFactory.Options();
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            // 缩放比
            int wRatio = options.outWidth  / 2;
            int hRatio = options.outHeight / 2;
            int quality = 100;
            //创建一个字节数组输出流
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap = generateScaledBmp(bitmap, wRatio, hRatio, baos, quality);
            //循环判断如果压缩后图片大小是否满足 如果不满足则继续压缩
            int j = 0;
            while (baos.size() > size && j <= 10) {
                //重置baos
                wRatio = wRatio / 2;
                hRatio = hRatio / 2;
                j++;
                baos.reset();
                bitmap = generateScaledBmp(bitmap, wRatio, hRatio, baos, quality);
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                fos.write(baos.toByteArray());
                fos.flush();
                fos.close();
                return file.getAbsolutePath();
            }catch (Exception e){
                closeQuietly(fos);
                LogUtils.e(e.getMessage());
                return null;
            }

        }else {
            return file.getAbsolutePath();
        }
    }

    /**
     * 根据给定的宽和高进行拉伸
     *
     * @param origin 原图
     * @param newWidth  新图的宽
     * @param newHeight 新图的高
     * @param baos 存储流
     * @return new Bitmap
     */
    private static Bitmap generateScaledBmp(Bitmap origin, int newWidth, int newHeight,
                                            ByteArrayOutputStream baos, int quality) {
        // RGB_565 drops the alpha channel. The whole origin is stretched into the new size and
        // then recycled, so callers must not use it afterwards. The JPEG is appended to baos,
        // which callers reset between passes.
        Bitmap newBM = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(newBM);
        canvas.drawBitmap(origin, null, new Rect(0, 0, newBM.getWidth(), newBM.getHeight()), null);
        if(!origin.isRecycled()){
            origin.recycle();
        }
        newBM.compress(Bitmap.CompressFormat.JPEG, quality , baos);
        return newBM;
    }

    //创建缓存文件夹
    public static String getCachePath(Context context) {
        // Uses the app-specific external Pictures folder plus a TakePhoto subfolder, creating it
        // on first use.
        String path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/TakePhoto";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    //直接保存图片
    public static void saveBitmapFile(Bitmap bitmap, String mfile) {
        //图像保存到文件中
        FileOutputStream foutput = null;
        // Writes at full JPEG quality; errors are only printed, so the caller gets no signal that
        // the file was not written.
        int quality = 100;
        try {
            foutput = new FileOutputStream(new File(mfile));
            bitmap.compress(Bitmap.CompressFormat.JPEG,
                    quality, foutput);
            foutput.flush();
            foutput.close();
        } catch (Exception e) {
            closeQuietly(foutput);
            e.printStackTrace();
        }

    }

    /**
     * Used in catch paths, where the stream may be null or partly written and a second close
     * failure must not escape.
     */
    private static void closeQuietly(FileOutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception ignored) {
            }
        }
    }
}
