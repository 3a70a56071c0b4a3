/*
 * Downloads form attachments into a per-user folder on external storage and opens them once they
 * are there. The folder path is built lazily from the storage root, the package name, the user id
 * and "Attachment". Each check, download and open joins that folder with the attachment url to
 * find the local file. download first asks for write-storage permission, then fetches on a worker
 * thread and reports the result on the main thread. openFile does nothing until checkExist finds
 * the file.
 */
package com.ixrenix.apaas.engine.form;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.servicese.snoop.bizcontent.SnoopExceptionKt;
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.Dispatcher;
import com.ixrenix.apaas.utils.FilePathUtilKt;
import com.ixrenix.apaas.utils.FileUtil;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.PermissionRequestUtil;
import com.ixrenix.apaas.widget.filedisplay.FileTbsOperation;
import com.ixrenix.apaas.widget.view.attachment.AttachmentDownloadCallback;
import com.ixrenix.apaas.widget.view.attachment.AttachmentValue;
import com.ixrenix.apaas.widget.view.attachment.AttchmentDownloader;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class FormAttachmentDownloader implements AttchmentDownloader {
    @Override
    public boolean checkExist(AttachmentValue value) {
        String url = value.url;
        String path = FilePathUtilKt.appendPathComponet(getStoreDir(), url);
        File file = new File(path);
        return  file.exists();
    }

    /**
     * Cached store folder; an empty value means it has not been built yet.
     */
    private String _storeDir;
    private static String ATTACHMENT = "Attachment";
    /**
     * Synchronized because the worker thread in downloadAttachmentFromAli also calls this. The
     * path is built once per instance, so a later change of user id is not reflected in it.
     */
    private synchronized  String getStoreDir() {
       if (TextUtils.isEmpty(_storeDir)) {
           _storeDir =  FilePathUtilKt.appendPathComponets(Environment.getExternalStorageDirectory().getPath(), ApplicationContext.Companion.getContext().getPackageName(),
                   UserInfo.Companion.getUserUniqueID(), ATTACHMENT);
           // A failure to create the directory is only printed; the path is still cached and
           // returned, so a later write into it can fail.
           try {
               FileUtil.createDirIfNeed(_storeDir);
           } catch (Exception e) {
               e.printStackTrace();
           }
       }
       return _storeDir;
    }

    @Override
    public void download(Activity activity, AttachmentValue value, AttachmentDownloadCallback callback) {
      PermissionRequestUtil  permissionRequestUtil = PermissionRequestUtil.INSTANCE;
      int requestCode = permissionRequestUtil.getRequestCode();
      // The download starts only after write-storage permission is granted. On denial the callback
      // gets onFailed.
      permissionRequestUtil.addRequestPermission(requestCode, Manifest.permission.WRITE_EXTERNAL_STORAGE, (granted, results)-> {
          if (granted) {
              downloadAttachmentFromAli(activity, value, callback);
          } else {
              callback.onFailed(MultiLanguageKt.translate("下载附件失败"));
          }
          return  true;
      }).ensurePermissionGranted(requestCode, activity);
    }

    private void  downloadAttachmentFromAli(Context context, AttachmentValue value,AttachmentDownloadCallback callback) {
        // The fetch blocks a background thread, and both outcomes are posted back to the main
        // thread so callbacks can touch the UI.
        Dispatcher.Companion.thread(()-> {
            try {
                String url = value.url;
                String path = FilePathUtilKt.appendPathComponets(getStoreDir(), url);
                OSSStorageService.Companion.downloadFile("", value.date, path, null);
                Dispatcher.Companion.main((Function0<Unit>) () -> {
                    callback.onSuccess();
                    return null;
                });
            } catch (Exception ex) {
                // Any exception from building the path or downloading is logged and reported as
                // the same translated failure message.
                SnoopExceptionKt.printStackTraceAndLog(ex);
                Dispatcher.Companion.main((Function0<Unit>) () -> {
                    callback.onFailed(MultiLanguageKt.translate("下载附件失败"));
                    return null;
                });
            }
            return null;
        });
    }


    @Override
    public void openFile(Context context, AttachmentValue value) {
        // A file that is missing locally is silently ignored; the caller is expected to download
        // it first.
        if (!checkExist(value)) {
            return;
        }
        // Only an Activity context opens the file; any other context returns without doing
        // anything.
        if (context instanceof  Activity) {
            String url = value.url;
            String path = FilePathUtilKt.appendPathComponet(getStoreDir(), url);
            File file = new File(path);
            FileTbsOperation.INSTANCE.openFile(context, file, value.filename);
        }
    }
}
