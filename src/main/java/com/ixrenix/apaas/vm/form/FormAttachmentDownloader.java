/*
 * Downloads form attachments into a per-user store directory, checks whether they are already
 * there, and opens them. A value whose url starts with "http" is fetched with an asynchronous
 * OkHttp call and written to a file named after the URL. Any other url is treated as a storage key
 * that OSSStorageService downloads on a background thread. Both paths share two structures keyed
 * by taskKey: the in-flight HTTP calls and the set of cancelled keys. cancel marks a key, and each
 * completion path consumes that mark so that no callback fires. checkExist and openFile resolve
 * the same file path that the download writes to, and callbacks are posted to the main thread
 * through Dispatcher.
 */
package com.ixrenix.apaas.vm.form;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixrenix.apaas.servicese.bizhttp.BizHttpClient;
import com.ixrenix.apaas.servicese.flyeye.extension.ExceptionKt;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.Dispatcher;
import com.ixrenix.apaas.utils.FilePathUtilKt;
import com.ixrenix.apaas.utils.FileUtil;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.filedisplay.FileTbsOperation;
import com.ixrenix.apaas.widget.view.attachment.AttachmentDownloadCallback;
import com.ixrenix.apaas.widget.view.attachment.AttachmentValue;
import com.ixrenix.apaas.widget.view.attachment.AttchmentDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class FormAttachmentDownloader implements AttchmentDownloader {
    private static String ATTACHMENT = "Attachment";
    /**
     * Built lazily by getStoreDir and then cached for the life of this instance.
     */
    private String storeDir;

    /**
     * Entries are added just before enqueue and removed when the call finishes or is cancelled, so
     * only pending HTTP downloads are present.
     */
    private final ConcurrentHashMap<String, okhttp3.Call> httpCalls = new ConcurrentHashMap<>();
    /**
     * A key stays here until a completion path or the next download of the same key removes it.
     */
    private final java.util.Set<String> canceledDownloads = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /**
     * A null value or null field becomes empty; for example, url "a.pdf" with date null gives
     * "a.pdf|". Values with the same url and date share one key, so cancelling one cancels both.
     */
    private static String taskKey(AttachmentValue value) {
        String url = "";
        if (value != null) {
            if (value.url != null) { url = value.url; }
        }
        String date = "";
        if (value != null) {
            if (value.date != null) { date = value.date; }
        }
        return url + "|" + date;
    }

    /**
     * Canonical paths resolve ".." and symlinks before the prefix test. The added separator stops
     * a sibling such as ".../Attachment2/x" from matching ".../Attachment" and rejects the base
     * directory itself. Any IOException counts as outside.
     */
    private boolean isInStoreDir(String path) {
        try {
            String base = new File(getStoreDir()).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Synchronized because it runs on the UI thread and on download threads. The path is external
     * app path / package name / user unique ID / "Attachment". A directory-creation failure is
     * only printed, and the path is still cached and returned.
     */
    private synchronized String getStoreDir() {
        if (TextUtils.isEmpty(storeDir)) {
            this.storeDir = FilePathUtilKt.appendPathComponets(FilePathUtilKt.appExternalPath(),
                    ApplicationContext.Companion.getContext().getPackageName(),
                    UserInfo.Companion.getUserUniqueID(),
                    ATTACHMENT);
            try {
                FileUtil.createDirIfNeed(storeDir);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return storeDir;
    }

    @Override
    public boolean checkExist(AttachmentValue value) {
        // A stored local copy takes precedence over the download location.
        if (!TextUtils.isEmpty(value.localPath)) {
            if (new File(value.localPath).exists()) {
                return true;
            }
        }

        String fileUrl = value.url;
        if (fileUrl == null) {
            return false;
        }
        //如果是完整网络地址，获取文件名
        if (value.url.startsWith("http")) {
            fileUrl = FileUtil.getFileNameFromUrl(value.url);
        }
        String fullPath = FilePathUtilKt.appendPathComponet(getStoreDir(), fileUrl);
        // A url that resolves outside the store directory is never reported as present.
        if (!isInStoreDir(fullPath)) {
            return false;
        }
        return new File(fullPath).exists();
    }

    @Override
    public void download(Activity activity, AttachmentValue value, AttachmentDownloadCallback callback) {
        // Fails at once, before any cancel mark is touched, when there is nothing to fetch.
        if (value == null || TextUtils.isEmpty(value.url)) {
            callback.onFailed(MultiLanguageKt.translate("下载附件失败"));
            return;
        }
        String key = taskKey(value);
        // Clears a mark left by an earlier cancel of the same key; otherwise that mark would
        // swallow this download's callback.
        canceledDownloads.remove(key);

        // The prefix test also matches "https".
        if (value.url.startsWith("http")) {
            downloadAttachmentFromOutside(activity, value, callback);
        } else {
            downloadAttachmentFromAli(activity, value, callback);
        }
    }

    private void downloadAttachmentFromOutside(Context activity, AttachmentValue value, AttachmentDownloadCallback callback) {
        String url = value.url;

        //真正从外部下载文件的操作，从http://XXXX.xx.jpg类似格式中，获取文件名
        String fileName;
        // URLs without an extension are refused before any request is made.
        if (FileUtil.hasNoExtension(url)) {
            callback.onFailed(MultiLanguageKt.translate("未知文件类型，不支持下载！"));
            return;// 无后缀名
        } else {
            fileName = FileUtil.getFileNameFromUrl(url);
        }
        String storeFile = FilePathUtilKt.appendPathComponets(getStoreDir(), fileName);
        if (!isInStoreDir(storeFile)) {
            callback.onFailed(MultiLanguageKt.translate("下载附件失败"));
            return;
        }

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        okhttp3.Call call = BizHttpClient.Companion.getClient().newCall(request);
        String key = taskKey(value);
        // The call is registered before enqueue so that cancel can find it while it is pending.
        this.httpCalls.put(key, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                httpCalls.remove(key);
                // Removing the key both tests for and consumes the cancel mark, so a cancelled
                // download ends silently.
                if (canceledDownloads.remove(key)) {
                    return; // canceled, no callback
                }
                e.printStackTrace();
                Dispatcher.Companion.main(() -> {
                    callback.onFailed(MultiLanguageKt.translate("下载附件失败"));
                    return null;
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                httpCalls.remove(key);
                if (canceledDownloads.remove(key)) {
                    response.close();
                    return; // canceled, no callback
                }
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    // Only status 200 with a body counts as success; any other status reports
                    // failure.
                    if (response.code() == HttpURLConnection.HTTP_OK && response.body() != null) {
                        inputStream = response.body().byteStream();
                        File file = new File(storeFile);
                        // Any earlier copy at the same path is replaced by this download.
                        if (file.exists()) {
                            file.delete();
                        }
                        fileOutputStream = new FileOutputStream(file);
                        byte[] buffer = new byte[4096];
                        int len;
                        do {
                            len = inputStream.read(buffer);
                            if (len != -1) {
                                fileOutputStream.write(buffer, 0, len);
                            }
                        } while (len != -1);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        inputStream.close();
                        Dispatcher.Companion.main(() -> {
                            callback.onSuccess();
                            return null;
                        });
                    } else {
                        // Closing the response releases the connection when there is no usable
                        // body.
                        response.close();
                        Dispatcher.Companion.main(() -> {
                            callback.onFailed(MultiLanguageKt.translate("下载附件失败"));
                            return null;
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A partly written file is removed so that checkExist does not report a broken
                    // download as present.
                    File file = new File(storeFile);
                    if (file.exists()) {
                        file.delete();
                    }
                    Dispatcher.Companion.main(() -> {
                        callback.onFailed(MultiLanguageKt.translate("下载附件失败"));
                        return null;
                    });
                } finally {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
            }
        });
    }

    @Override
    public void cancel(AttachmentValue value) {
        String key = taskKey(value);
        this.canceledDownloads.add(key);
        Call httpCall = this.httpCalls.remove(key);
        if (httpCall != null) {
            httpCall.cancel();
        }
    }

    private void downloadAttachmentFromAli(Context activity, AttachmentValue value, AttachmentDownloadCallback callback) {
        String key = taskKey(value);
        Dispatcher.Companion.thread(() -> {
            try {
                //取出attachment下载到用户Attachment目录下
                String filePath = FilePathUtilKt.appendPathComponets(getStoreDir(), value.url);
                if (!isInStoreDir(filePath)) {
                    throw new IOException("Attachment path outside store directory");
                }
                // Runs on the Dispatcher thread; success is reported only after this call returns
                // without throwing.
                OSSStorageService.Companion.downloadFile(value.storage, value.date, filePath, null);

                // Cancellation is checked only once the transfer has finished, so a cancelled file
                // may still be written.
                if (canceledDownloads.remove(key)) {
                    return null; // canceled, no callback
                }

                Dispatcher.Companion.main(() -> {
                    callback.onSuccess();
                    return null;
                });
            } catch (Exception e) {
                // A failure after cancel is also swallowed without logging.
                if (canceledDownloads.remove(key)) {
                    return null; // canceled, no callback
                }
                ExceptionKt.printStackTraceAndLog(e);
                Dispatcher.Companion.main(() -> {
                    callback.onFailed(MultiLanguageKt.translate("下载附件失败"));
                    return null;
                });
            }
            return null;
        });
    }

    @Override
    public void openFile(Context activity, AttachmentValue value) {
        // Does nothing when the file is missing or the context is not an Activity.
        if (checkExist(value)) {
            if (activity instanceof Activity) {
                if(!TextUtils.isEmpty(value.localPath)){
                    if (new File(value.localPath).exists()) {
                       File file = new File(value.localPath);
                        FileTbsOperation.INSTANCE.openAppPrivateFile((Activity) activity, file);
                        return;
                    }
                }

                // Resolves the path the same way checkExist does.
                String fileUrl = value.url;
                //如果是完整网络地址，获取文件名
                if (value.url.startsWith("http")) {
                    fileUrl = FileUtil.getFileNameFromUrl(value.url);
                }
                String fullPath = FilePathUtilKt.appendPathComponet(getStoreDir(), fileUrl);


                File file = new File(fullPath);
                FileTbsOperation.INSTANCE.openAppPrivateFile((Activity) activity, file);
            }
        }
    }

}
