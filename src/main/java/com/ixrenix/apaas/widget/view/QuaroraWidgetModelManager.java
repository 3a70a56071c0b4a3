/*
 * Static registry of downloader implementations for attachments, rich text files, web view files,
 * short videos and recordings. Each starts as a default implementation that a host app can replace
 * through its setter. init registers the default icon sets and initializes the photo module and
 * path constants with the given context. setPathRoot and setPhotoDownloader only forward to
 * PathConstant and QuaroraPhotoModuleManager.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;

import com.ixrenix.apaas.photolib.QuaroraPhotoModuleManager;
import com.ixrenix.apaas.photolib.core.PhotoDownloader;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.apaas.widget.view.attachment.AttchmentDownloader;
import com.ixrenix.apaas.widget.view.attachment.DefaultAttchmentDownloader;
import com.ixrenix.apaas.widget.view.richtexteditor.DefaultRichTextFileDownloader;
import com.ixrenix.apaas.widget.view.richtexteditor.RichTextFileDownloader;
import com.ixrenix.apaas.widget.view.segment.utils.TypefaceProvider;
import com.ixrenix.apaas.widget.view.shortvideo.downloader.DefaultRecordDownloader;
import com.ixrenix.apaas.widget.view.shortvideo.downloader.DefaultShortVideoDownloader;
import com.ixrenix.apaas.widget.view.shortvideo.downloader.RecordDownloader;
import com.ixrenix.apaas.widget.view.shortvideo.downloader.ShortVideoDownloader;
import com.ixrenix.apaas.widget.view.webviewloader.DefaultWebViewFileDownloader;
import com.ixrenix.apaas.widget.view.webviewloader.WebViewFileDownloader;

public class QuaroraWidgetModelManager {

    /**
     * Public and mutable: callers can read these fields directly, and a setter call replaces the
     * instance for every later reader.
     */
    public static AttchmentDownloader attchmentDownloader = new DefaultAttchmentDownloader();
    public static RichTextFileDownloader richTextFileDownloader = new DefaultRichTextFileDownloader();
    public static WebViewFileDownloader webViewFileDownloader = new DefaultWebViewFileDownloader();
    public static ShortVideoDownloader shortVideoDownloader = new DefaultShortVideoDownloader();
    public static RecordDownloader recordDownloader = new DefaultRecordDownloader();

    /**
     * Expects the application context, which is handed on to QuaroraPhotoModuleManager and
     * PathConstant.
     */
    public static void init(Context applicationContext) {
        TypefaceProvider.registerDefaultIconSets();
        QuaroraPhotoModuleManager.init(applicationContext);
        PathConstant.init(applicationContext);
    }

    /**
     * Only forwards to PathConstant; nothing is stored in this class.
     */
    public static void setPathRoot(Context context, String packageName){
        PathConstant.setPathRoot(context,packageName);
    }
    /**
     * The photo downloader is held by QuaroraPhotoModuleManager, not by a field here.
     */
    public static void setPhotoDownloader(PhotoDownloader downloader) {
        QuaroraPhotoModuleManager.setPhotoDownlder(downloader);
    }

    /**
     * There is no null check, so passing null leaves the field null for every later reader.
     */
    public static void setAttchmentDownloader(AttchmentDownloader downloader) {
        attchmentDownloader = downloader;
    }


    public static void setRichTextDownloader(RichTextFileDownloader downloader) {
        richTextFileDownloader = downloader;
    }

    public static void setWebViewFileDownloader(WebViewFileDownloader downloader) {
        webViewFileDownloader = downloader;
    }

    public static void setShortVideoDownloader(ShortVideoDownloader downloader) {
        shortVideoDownloader = downloader;
    }

    public static void setRecordDownloader(RecordDownloader downloader) {
        recordDownloader = downloader;
    }


    public static void onDestory() {

    }
}
