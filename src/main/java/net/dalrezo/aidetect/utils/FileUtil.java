package net.dalrezo.aidetect.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/**
 * File helpers of the AI photo screens: create, copy and delete the photos they take.
 */
public class FileUtil {
    public static void createDirIfNeed(String path) {
        File dir = new File(path);
        if (!dir.exists()) dir.mkdirs();
    }

    /** A new empty file folder/name (the folder is made when missing). */
    public static File createFile(String folderPath, String fileName) throws IOException {
        createDirIfNeed(folderPath);
        File file = new File(folderPath, fileName);
        if (!file.exists()) file.createNewFile();
        return file;
    }

    public static boolean copy(String src, String dst) {
        if (src == null || dst == null) return false;
        File target = new File(dst);
        if (target.getParentFile() != null) target.getParentFile().mkdirs();
        try {
            Files.copy(new File(src).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void deleteFile(String path) {
        if (path != null) new File(path).delete();
    }

    public static void deleteFileList(List<String> paths) {
        if (paths != null) for (String path : paths) deleteFile(path);
    }

    public static void deleteDirOrFile(File file) {
        if (file == null || !file.exists()) return;
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteDirOrFile(child);
        file.delete();
    }

    /** The photo at path, decoded; null when it can't be read. */
    public static Bitmap file2Bitmap(Context context, String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }
}
