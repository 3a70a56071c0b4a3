/*
 * Builds the app's storage directory layout as static path strings and creates most of those
 * directories on disk. init derives every path from the external app path, the package name and
 * the Root name, so the path fields stay null until init runs. setPathRoot changes Root and reruns
 * init, which points all the paths at the new root. The Share, Temp and Audio directories are
 * computed here but are not created by mkdirs.
 */
package com.ixrenix.apaas.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * 路径常量
 * ┌── appPath                //程序存储文件夹
 * ├── root                   //默认根目录
 * ├──Thum                    //缩略图缓存目录
 * ├──Attachment              //附件下载目录
 * ├──Share                   //分享根目录
 * ├──Temp                    //临时根目录
 * └── Log                    //日志存储文件夹
 */

public class PathConstant {
    //默认根目录
    public static String Root = "Admin";

    public static String AppPath;   //程序存储文件夹
    public static String ROOTPATH;  //默认根目录
    public static String THUMPATH;  //缩略图缓存目录
    public static String ATTACHMENT;//附件下载目录

    public static String SHAREPATH;  //分享根目录
    public static String TEMPPATH;  //临时根目录
    public static String LOGPATH;   //日志存储文件夹

    public static String IMAGEPATH;     //图片目录
    public static String VIDEOPATH;     //视频目录
    public static String AUDIOPATH;     //音频目录

    public static void init(Context context) {

        // Example: if appExternalPath returns /sd and the package is com.a, AppPath is /sd/com.a
        // and ROOTPATH is /sd/com.a/Admin.
        AppPath = FilePathUtilKt.appExternalPath() + "/" + context.getPackageName();
        ROOTPATH = AppPath + "/" + Root;

        SHAREPATH = ROOTPATH + "/Share";
        THUMPATH = ROOTPATH + "/Thum";
        ATTACHMENT = ROOTPATH + "/Attachment";
        TEMPPATH = ROOTPATH + "/Temp";
        LOGPATH = ROOTPATH + "/Log";
        IMAGEPATH = ROOTPATH + "/Image";
        VIDEOPATH = ROOTPATH + "/Video";
        AUDIOPATH = ROOTPATH + "/Audio";

        File appPath = new File(AppPath);
        // mkdirs also creates parent directories and its result is ignored, so repeated init calls
        // on existing folders do no harm.
        appPath.mkdirs();

        File thumPath = new File(THUMPATH);
        thumPath.mkdirs();

        File attachmentPath = new File(ATTACHMENT);
        attachmentPath.mkdirs();

        File logPath = new File(LOGPATH);
        logPath.mkdirs();

        File imageappPath = new File(IMAGEPATH);
        imageappPath.mkdirs();

        File videoappPath = new File(VIDEOPATH);
        videoappPath.mkdirs();

        addNomediaFile();
    }

    /**
     * 添加.nomedia文件，阻止android系统扫描指定文件夹的文件。
     */
    private static void addNomediaFile() {
        addNomediaFile(SHAREPATH);
        addNomediaFile(TEMPPATH);
        addNomediaFile(THUMPATH);
        addNomediaFile(IMAGEPATH);
        addNomediaFile(VIDEOPATH);
    }

    private static void addNomediaFile(String dir) {
        try {
            FileUtil.createFileIfNeed(FilePathUtilKt.appendPathComponet(dir, ".nomedia"));
        } catch (Exception e) {
            // Failures are printed, so one directory's marker failing does not stop the others.
            e.printStackTrace();
        }
    }

    /**
     * 更新根目录标识
     *
     * @param context 上下文
     * @param root    根目录标识
     */
    public static void setPathRoot(Context context, String root) {
        // A null or empty root leaves Root and every path unchanged.
        if (TextUtils.isEmpty(root)) return;
        Root = root;
        // Directories under the previous root stay on disk.
        init(context);
    }
}
