package com.ixrenix.quarora.utils;

import android.content.Context;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

/**
 * AI 拍照图片工具
 */
public class AIPhotoUtils {

    /**
     * 把本地图片保存到系统相册
     */
    public static void savePhotoAlbum(Context context, String dir, String fileName) {
        File file = new File(dir, fileName);
        String tip;
        try {
            tip = file.exists() && MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null) != null
                    ? "已保存到相册" : "保存失败";
        } catch (Exception e) {
            e.printStackTrace();
            tip = "保存失败";
        }
        Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
    }
}
