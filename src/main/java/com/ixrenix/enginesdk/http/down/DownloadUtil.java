/*
 * Downloads a file over HTTP with OkHttp into a directory and can resume from a saved byte offset.
 * syncDownLoad blocks and calls the listener on the caller's thread. asyncDownload enqueues the
 * call and calls the listener on OkHttp's callback thread. Both send a Range header from
 * downInfo.getDownSize(), restart from zero when the reply is not 206, append to the target file,
 * report cumulative progress, then success or failure. ensureDir and resolveInDir supply the
 * target path, and getContentLength probes a URL's size.
 */
package com.ixrenix.enginesdk.http.down;

import com.ixrenix.enginesdk.model.InterfaceDownInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {
    private static String TAG = "mRDownloadUtil";
    private static DownloadUtil mDownloadUtil;
    /**
     * Used only by getContentLength; both download methods build their own client per call.
     */
    private OkHttpClient mClient;

    public static DownloadUtil getInstance() {
        synchronized (DownloadUtil.class) {
            if (mDownloadUtil == null) {
                mDownloadUtil = new DownloadUtil();
            }
        }
        return mDownloadUtil;
    }

    private DownloadUtil() {
        mClient = new OkHttpClient.Builder().build();
    }

    public Call syncDownLoad(InterfaceDownInfo downInfo, OnDownloadListener listener) {
        Call call = null;
        String url = downInfo.getUrl();
        String saveDir = downInfo.getDir();
        String fileName = downInfo.getName();
        long downSize = downInfo.getDownSize();
        // The Range header asks for bytes from the saved offset, e.g. a downSize of 500 sends
        // "bytes=500-".
        Request request = new Request.Builder().get().addHeader("RANGE", "bytes=" + downSize + "-").url(url).build();

        try {
            call = new OkHttpClient().newCall(request);
            Response response = call.execute();
            int code = response.code();
            InputStream is = null;
            byte[] buf = new byte[2048];
            int len = 0;
            FileOutputStream fos = null;
            try {
                // 储存下载文件的目录
                String savePath = ensureDir(saveDir);
                long total = 0;
                // A non-2xx reply reaches the inner catch, so the listener gets onDownloadFailed.
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected response code: " + code);
                }
                // A server that ignores the range sends the whole file, so start over.
                if (code != 206) {
                    downSize = 0;
                }
                is = response.body().byteStream();
                // Length of this body, which for a 206 reply is only the remaining bytes; OkHttp
                // gives -1 when it is unknown.
                total = response.body().contentLength();
                File file = resolveInDir(savePath, fileName);
                // A fresh start deletes any existing file; a resume keeps it and appends.
                if (downSize == 0) {
                    file.delete();
                    file.createNewFile();
                }
                fos = new FileOutputStream(file, true);
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    // Progress counts from the resume offset: resuming at 500, a first read of
                    // 2048 bytes reports 2548.
                    downSize += len;
                    if (listener != null) {
                        listener.onDownloading(downSize, total);
                    }
                }
                fos.flush();
                // 下载完成
                if (listener != null) {
                    // Called only after the stream ends and the data is flushed.
                    listener.onDownloadSuccess(file.getPath());
                }

            } catch (Exception e) {
                if (listener != null) {
                    listener.onDownloadFailed(e);
                }
            } finally {
                try {
                    if (is != null) is.close();
                } catch (IOException e) {
                }
                try {
                    if (fos != null) fos.close();
                } catch (IOException e) {
                }
                response.close();
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onDownloadFailed(e);
            }
        }
        return call;
    }


    /**
     * @param listener 下载监听
     */
    public Call asyncDownload(final InterfaceDownInfo downInfo, final OnDownloadListener listener) {
        String url = downInfo.getUrl();
        final String saveDir = downInfo.getDir();
        final String fileName = downInfo.getName();
        long downSize = downInfo.getDownSize();
        // Unlike syncDownLoad, the reported total is the item's stored file size, not the response
        // length.
        final long contentLength = downInfo.getFileSize();
        Request request = new Request.Builder()
                .addHeader("RANGE", "bytes=" + downSize + "-")
                .url(url)
                .build();
        Call call = new OkHttpClient().newCall(request);
        // The listener is called without a null check, so it must be non-null here.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    // 储存下载文件的目录
                    String savePath = ensureDir(saveDir);
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected response code: " + response.code());
                    }
                    // A server that ignores the range sends the whole file, so start over.
                    long start = response.code() == 206 ? downSize : 0;
                    is = response.body().byteStream();
                    long total = contentLength;
                    File file = resolveInDir(savePath, fileName);
                    if (start == 0) {
                        file.delete();
                        file.createNewFile();
                    }
                    fos = new FileOutputStream(file, true);
                    long sum = start;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        listener.onDownloading(sum, total);
                    }
                    fos.flush();
                    // 下载完成
                    listener.onDownloadSuccess(file.getPath());
                } catch (Exception e) {
                    listener.onDownloadFailed(e);
                } finally {
                    try {
                        if (is != null) is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                    }
                    response.close();
                }
            }
        });
        return call;
    }


    /**
     * @return 获取下载连接的文件字节总大小
     */
    public long getContentLength(String downloadUrl) {
        Request request = new Request.Builder().url(downloadUrl).build();
        try {
            Response response = mClient.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                long contentLength = response.body().contentLength();
                response.close();
                // A zero length is mapped to -1, so -1 stands for failure, unknown size and empty
                // body alike.
                return contentLength == 0 ? -1 : contentLength;
            }
            if (response != null) response.close();
        } catch (IOException e) {
        }
        return -1;
    }

    /**
     * 判断下载目录是否存在
     */
    private static String ensureDir(String saveDir) throws IOException {
        File downloadFile = new File(saveDir);
        // mkdirs returns false when the directory already exists; createNewFile then also returns
        // false and leaves it unchanged.
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        String savePath = downloadFile.getAbsolutePath();
        return savePath;
    }

    /**
     * 在下载目录下定位文件，文件必须位于该目录之内
     */
    private static File resolveInDir(String savePath, String fileName) throws IOException {
        File file = new File(savePath, fileName);
        String dirPath = new File(savePath).getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Compares canonical paths with a trailing separator, so "/d/m/../x.zip" resolves to
        // "/d/x.zip" and fails, and "/d/m2/x" does not pass as inside "/d/m".
        if (!filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return file;
    }

    /**
     * 从下载连接中解析出文件名
     */
    private static String getNameFromUrl(String url) {
        // Takes the text after the last "/", e.g. "a/b.zip" gives "b.zip"; with no slash the whole
        // string is returned.
        return url.substring(url.lastIndexOf("/") + 1);

    }


    public void stop() {

    }


}
