// Stand-in for the Tencent Cloud COS Android SDK com.tencent.cos.xml.transfer.COSXMLUploadTask: uploads the file in one PUT on its own thread and reports to its result listener (at once if it has already finished when the listener is set).
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;

public class COSXMLUploadTask {
    public static class COSXMLUploadTaskResult extends CosXmlResult {
        public String eTag;
    }

    private final PutObjectRequest request;
    private CosXmlResultListener listener;
    private boolean done;
    private COSXMLUploadTaskResult result;
    private CosXmlClientException clientException;
    private CosXmlServiceException serviceException;

    COSXMLUploadTask(CosXmlService service, String bucket, String cosPath, String srcPath) {
        request = new PutObjectRequest(bucket, cosPath, srcPath);
        new Thread(() -> {
            COSXMLUploadTaskResult r = null;
            CosXmlClientException ce = null;
            CosXmlServiceException se = null;
            try {
                r = service.putObject(request, new COSXMLUploadTaskResult());
                r.eTag = r.headers.containsKey("ETag") ? r.headers.get("ETag").get(0) : null;
            } catch (CosXmlClientException e) {
                ce = e;
            } catch (CosXmlServiceException e) {
                se = e;
            }
            finish(r, ce, se);
        }, "cos-upload").start();
    }

    public void setInitMultipleUploadListener(InitMultipleUploadListener l) { }

    public synchronized void setCosXmlResultListener(CosXmlResultListener l) {
        listener = l;
        if (done) deliver();
    }

    private synchronized void finish(COSXMLUploadTaskResult r, CosXmlClientException ce, CosXmlServiceException se) {
        result = r;
        clientException = ce;
        serviceException = se;
        done = true;
        if (listener != null) deliver();
    }

    private void deliver() {
        if (result != null) listener.onSuccess(request, result);
        else listener.onFail(request, clientException, serviceException);
    }
}
