/*
 * Implements OSSService on top of the Alibaba Cloud OSS Android SDK. It covers synchronous and
 * asynchronous uploads, downloads with optional image resizing, presigned URLs and existence
 * checks. Every method gets its OSSClient and bucket from AliYunClientLifecycle, passing the
 * caller's OSSClientCallback along. Uploads pick a single PUT or a resumable multipart upload by
 * file size. An upload does nothing when the object key already exists, and it checks afterwards
 * that the object is really there. The synchronous methods turn SDK and other failures into
 * OSSCommonException, and they rethrow OSSException subclasses such as OSSFileException unchanged.
 */
package com.ixrenix.apaas.servicese.storageservice.aliyun;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.ixrenix.apaas.servicese.flyeye.extension.ExceptionKt;
import com.ixrenix.apaas.servicese.storageservice.OSSAsyncResult;
import com.ixrenix.apaas.servicese.storageservice.OSSClientCallback;
import com.ixrenix.apaas.servicese.storageservice.OSSService;
import com.ixrenix.apaas.servicese.storageservice.exception.OSSCommonException;
import com.ixrenix.apaas.servicese.storageservice.exception.OSSException;
import com.ixrenix.apaas.servicese.storageservice.exception.OSSFileException;
import com.ixrenix.apaas.utils.FilePathUtilKt;
import com.ixrenix.apaas.utils.FileUtil;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

public class AliYunService implements OSSService {
    private static final String TAG = "AliYunService";

    /**
     * 1.5 MiB: files strictly larger than this use resumable multipart upload, so a 1,572,864-byte
     * file still goes as one PUT.
     */
    static final long FILE_SIZE_DIVIDE = 1572864L;
    /**
     * 1 MiB part size for resumable uploads; a 2,000,000-byte file is sent as parts of 1,048,576
     * and 951,424 bytes.
     */
    static final long FILE_PART_SIZE = 1048576L;

    @Override
    public void uploadFile(String path, String filePath, OSSClientCallback callback) throws Exception {
        try {
            // A missing file makes isMultipartUpload false, so it falls through to the single-PUT
            // path, where the existence check below throws the file error.
            if (isMultipartUpload(filePath)) {
                multipartUploadFile(path, filePath, callback);
                return;
            }
            AliYunClient client = AliYunClientLifecycle.Companion.getClient(callback);
            OSSClient oss = client.getClient();
            AliYunProviderInfo info = client.getStorageProvider();

            // An existing object at this key counts as already uploaded, so the method returns
            // without sending or checking the local file.
            if (oss.doesObjectExist(info.getStorageBucket(), path)) return;

            File file = new File(filePath);
            if (!file.exists()) throw new OSSFileException("找不到要上传的文件", path, filePath);
            if (file.length() <= 0) throw new OSSFileException("文件大小为0", path, filePath);

            PutObjectRequest request = new PutObjectRequest(info.getStorageBucket(), path, filePath);
            PutObjectResult result = oss.putObject(request);

            // Any status other than 200 is an error, and the server callback body becomes the
            // exception message.
            if (result.getStatusCode() != 200) {
                throw new OSSCommonException(result.getServerCallbackReturnBody(), path, filePath);
            }

            // A 200 alone is not trusted; the object must also be visible in the bucket
            // afterwards.
            if (!oss.doesObjectExist(info.getStorageBucket(), path)) {
                throw new OSSFileException("服务器不存在该文件", path, filePath);
            }
        } catch (Exception e) {
            ExceptionKt.printStackTraceAndLog(e);

            // Failures are sorted into fixed messages: SDK ClientException for connection
            // problems, ServiceException for server-side rejection. The project's own
            // OSSException, including the file errors thrown above, passes through unchanged, and
            // anything else is wrapped with a generic upload message.
            if (e instanceof ClientException) {
                throw new OSSCommonException("无法连接云存储服务", path, filePath, e);
            } else if (e instanceof ServiceException) {
                throw new OSSCommonException("传输文件至云服务失败", path, filePath, e);
            } else if (e instanceof OSSException) {
                throw e;
            }

            throw new OSSCommonException("上传文件失败", path, filePath, e);
        }
    }

    @Override
    public OSSAsyncResult asyncUploadFile(final String path, final String filePath, OSSClientCallback callback) throws Exception {
        // There is no try/catch here, so client lookup and size-check errors reach the caller
        // unwrapped.
        if (isMultipartUpload(filePath)) {
            return asyncMultipartUploadFile(path, filePath, callback);
        }
        // The client and bucket are resolved once, at call time, and captured by the callback
        // below for all later checks and the upload.
        AliYunClient client = AliYunClientLifecycle.Companion.getClient(callback);
        OSSClient oss = client.getClient();
        AliYunProviderInfo info = client.getStorageProvider();

        return new AliYunAsyncResult(path, filePath, new AliYunAsyncResult.Callback() {
            @Override
            public boolean checkIsNeedPutObject() throws Exception {
                // Returns false when the key already exists, meaning no upload is needed;
                // otherwise it validates the local file before answering true.
                if (oss.doesObjectExist(info.getStorageBucket(), path)) return false;

                if (!new File(filePath).exists()) {
                    throw new OSSFileException("找不到要上传的文件", path, filePath);
                }
                if (new File(filePath).length() <= 0) {
                    throw new OSSFileException("文件大小为0", path, filePath);
                }

                return true;
            }

            @Override
            public boolean checkExistAfterPutObject() throws Exception {
                // Either throws or returns true, so a false result is never returned.
                boolean check = oss.doesObjectExist(info.getStorageBucket(), path);
                if (!check) {
                    throw new OSSFileException("服务器不存在该文件", path, filePath);
                }
                return check;
            }

            @Override
            public OSSAsyncTask<OSSResult> putObject() {
                PutObjectRequest request = new PutObjectRequest(info.getStorageBucket(), path, filePath);
                // The completion callbacks are empty, so success and failure are not reported
                // through them; the returned task is the only handle on the upload.
                OSSAsyncTask<PutObjectResult> task = oss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {}
                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {}
                });
                // Java generics are invariant, so the cast goes through the raw type to present
                // the task as OSSAsyncTask<OSSResult>.
                return (OSSAsyncTask<OSSResult>)(OSSAsyncTask)task;
            }
        });
    }

    @Override
    public String getFileFullUrl(String path, OSSClientCallback callback) {
        String url = "";
        AliYunClient client = AliYunClientLifecycle.Companion.getClient(callback);
        OSSClient oss = client.getClient();
        AliYunProviderInfo info = client.getStorageProvider();
        try {
            // Presigns a GET URL valid for 3600 seconds; on a ClientException the error is logged
            // and the initial empty string is returned instead of throwing.
            url = oss.presignConstrainedObjectURL(info.getStorageBucket(),path,3600);
        } catch (ClientException e) {
            ExceptionKt.printStackTraceAndLog(e);
        }
        return url;
    }

    @Override
    public void downloadFile(String path, String filePath, Map<String, ?> params, OSSClientCallback callback) throws Exception {
        try {
            AliYunClient client = AliYunClientLifecycle.Companion.getClient(callback);
            OSSClient oss = client.getClient();
            AliYunProviderInfo info = client.getStorageProvider();
            InputStream is;

            GetObjectRequest request = new GetObjectRequest(info.getStorageBucket(), path);
            // Resizing is applied only when both width and height are given; for example
            // width=200, height=100 produces "image/resize,m_lfit,w_200,h_100", asking OSS to
            // scale the image to fit within that box.
            if (params != null && params.containsKey("width") && params.containsKey("height")) {
                request.setxOssProcess("image/resize,m_lfit,w_" + params.get("width") + ",h_" + params.get("height"));
            }

            is = oss.getObject(request).getObjectContent();

            // The download is written to a temporary file next to the target first, so a failed
            // write never leaves a partial file at filePath.
            String cache = FilePathUtilKt.appendFileExt(filePath, "tmp");
            File file = FileUtil.createFile(cache);
            // If writing fails, the temporary file is removed before throwing, leaving nothing
            // behind.
            if (!FileUtil.writeFile(file, is)) {
                FileUtil.deleteFile(cache);
                throw new OSSFileException("文件保存异常", path, cache);
            }

            // The finished temporary file is moved into place. If the rename fails, both the
            // temporary file and any file at filePath are deleted.
            if (!file.renameTo(new File(filePath))) {
                FileUtil.deleteFile(cache);
                FileUtil.deleteFile(filePath);

                throw new OSSFileException("文件重保存异常", path, filePath);
            }
        } catch (Exception e) {
            ExceptionKt.printStackTraceAndLog(e);

            if (e instanceof ClientException) {
                throw new OSSCommonException("无法连接云存储服务", path, filePath, e);
            } else if (e instanceof ServiceException) {
                throw new OSSCommonException("从云服务获取文件失败", path, filePath, e);
            } else if (e instanceof OSSException) {
                throw e;
            }

            throw new OSSCommonException("下载文件失败", path, filePath, e);
        }
    }

    @Override
    public boolean checkFileIsExist(String path,OSSClientCallback callback) throws Exception {
        try {
            AliYunClient client = AliYunClientLifecycle.Companion.getClient(callback);
            OSSClient oss = client.getClient();
            AliYunProviderInfo info = client.getStorageProvider();

            if (oss.doesObjectExist(info.getStorageBucket(), path)){
                return true;
            }

            return false;
        } catch (Exception e) {
            ExceptionKt.printStackTraceAndLog(e);

            if (e instanceof ClientException) {
                // There is no local file here, so an empty local path is passed to the exception.
                throw new OSSCommonException("无法连接云存储服务", path, "", e);
            } else if (e instanceof ServiceException) {
                throw new OSSCommonException("云服务文件检查失败", path, "", e);
            } else if (e instanceof OSSException) {
                throw e;
            }

            throw new OSSCommonException("云服务文件检查失败",path, "",e);
        }
    }

    /**
     * Returns true only for an existing file over FILE_SIZE_DIVIDE bytes; missing files return
     * false.
     */
    private boolean isMultipartUpload(String filePath) throws Exception {
        File file = new File(filePath);
        if (file.exists() && file.length() > FILE_SIZE_DIVIDE) return true;
        return false;
    }

    private void multipartUploadFile(String path, String filePath, OSSClientCallback callback) throws Exception {
        try {
            AliYunClient client = AliYunClientLifecycle.Companion.getClient(callback);
            OSSClient oss = client.getClient();
            AliYunProviderInfo info = client.getStorageProvider();

            // Same skip-and-validate rules as the single-PUT upload, so both paths behave alike
            // for existing keys and empty or missing files.
            if (oss.doesObjectExist(info.getStorageBucket(), path)) return;

            File file = new File(filePath);
            if (!file.exists()) throw new OSSFileException("找不到要上传的文件", path, filePath);
            if (file.length() <= 0) throw new OSSFileException("文件大小为0", path, filePath);

            ResumableUploadRequest request = new ResumableUploadRequest(info.getStorageBucket(), path, filePath);
            request.setPartSize(FILE_PART_SIZE);
            // Keeps already uploaded parts when the upload is cancelled instead of having the SDK
            // delete them.
            request.setDeleteUploadOnCancelling(false);
            // Progress is only written to the debug log and is not passed on to the caller.
            request.setProgressCallback((request1, currentSize, totalSize) -> {
                Log.d("AliYunOss", "upload progress: " + "uploadsize:" +currentSize+ " total:"+ totalSize);
            });

            // Blocks until every part is uploaded and the object is put together on the server.
            ResumableUploadResult result = oss.resumableUpload(request);

            if (result.getStatusCode() != 200) {
                throw new OSSCommonException(result.getServerCallbackReturnBody(), path, filePath);
            }

            if (!oss.doesObjectExist(info.getStorageBucket(), path)) {
                throw new OSSFileException("服务器不存在该文件", path, filePath);
            }
        } catch (Exception e) {
            ExceptionKt.printStackTraceAndLog(e);

            if (e instanceof ClientException) {
                throw new OSSCommonException("无法连接云存储服务", path, filePath, e);
            } else if (e instanceof ServiceException) {
                throw new OSSCommonException("传输文件至云服务失败", path, filePath, e);
            } else if (e instanceof OSSException) {
                throw e;
            }

            throw new OSSCommonException("上传文件失败", path, filePath, e);
        }
    }

    /**
     * The asynchronous counterpart of multipartUploadFile. It uses the same callback contract as
     * asyncUploadFile but sends the file as a resumable upload in FILE_PART_SIZE parts.
     */
    private AliYunAsyncResult asyncMultipartUploadFile(String path, String filePath, OSSClientCallback callback) {
        AliYunClient client = AliYunClientLifecycle.Companion.getClient(callback);
        OSSClient oss = client.getClient();
        AliYunProviderInfo info = client.getStorageProvider();

        return new AliYunAsyncResult(path, filePath, new AliYunAsyncResult.Callback() {
            @Override
            public boolean checkIsNeedPutObject() throws Exception {
                // Returns false when the key already exists. Otherwise the local file must exist
                // and be non-empty before it answers true.
                if (oss.doesObjectExist(info.getStorageBucket(), path)) return false;

                File file = new File(filePath);
                if (!file.exists()) {
                    throw new OSSFileException("找不到要上传的文件", path, filePath);
                }
                if (file.length() <= 0) {
                    throw new OSSFileException("文件大小为0", path, filePath);
                }

                return true;
            }

            @Override
            public boolean checkExistAfterPutObject() throws Exception {
                // As in the single-PUT callback, this either throws or returns true.
                boolean check = oss.doesObjectExist(info.getStorageBucket(), path);
                if (!check) {
                    throw new OSSFileException("服务器不存在该文件", path, filePath);
                }
                return check;
            }

            @Override
            public OSSAsyncTask<OSSResult> putObject() {
                ResumableUploadRequest request = new ResumableUploadRequest(info.getStorageBucket(), path, filePath);
                request.setPartSize(FILE_PART_SIZE);

                // The completion callbacks are empty here too, so outcomes are not reported
                // through them.
                OSSAsyncTask<ResumableUploadResult> task = oss.asyncResumableUpload(request, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
                    @Override
                    public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {}

                    @Override
                    public void onFailure(ResumableUploadRequest request, ClientException clientException, ServiceException serviceException) {}
                });
                // Waits here for the resumable upload to finish, so by the time putObject returns,
                // the task has already finished.
                task.waitUntilFinished();

                // The same raw-type cast as the single-PUT path, presenting the task as
                // OSSAsyncTask<OSSResult>.
                return (OSSAsyncTask<OSSResult>)(OSSAsyncTask)task;
            }
        });
    }
}
