/*
 * Builds Glide image requests and local file handles for form photos. Detail and thumbnail URLs
 * are made from the business endpoint, a "file" or "thumbs" segment, the type "img", the UTC
 * creation day, the tenant code and the file name. The plain URL only appends the name to the
 * endpoint. Each request carries a newly generated req_id and the current token as headers. A
 * local file comes from the photo's localPath, and detail views fall back to the shared image
 * folder.
 */
package com.ixrenix.apaas.engine.form;

import android.text.TextUtils;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.ixrenix.apaas.base.component.view.PathConstant;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.core.PhotoDownloader;
import com.ixrenix.apaas.servicese.TokenStore;
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.utils.GenerateID;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FormPhotoDownloader implements PhotoDownloader {

    @Override
    public GlideUrl createDetailUrl(ImageUri uri) {
        return getImageUrl(uri.fileName, uri.createtime);
    }

    @Override
    public GlideUrl createThumUrl(ImageUri uri) {
        return getThumUrl(uri.fileName, uri.createtime);
    }

    @Override
    public GlideUrl createUrl(ImageUri uri) {
        return getImageUrl(uri.fileName);
    }

    @Override
    public File createLocal(ImageUri uri) {
        // A null or empty localPath means there is no local copy, which is reported as null.
        return TextUtils.isEmpty(uri.localPath) ? null : new File(uri.localPath);
    }

    @Override
    public File createDetailLocal(ImageUri uri) {
        // Without a local path the detail file is looked up in the shared image folder by file
        // name; its existence is not checked here.
        if (TextUtils.isEmpty(uri.localPath)) {
            String fileStr = PathConstant.IMAGEPATH + "/" + uri.fileName;
            File targetFile = new File(fileStr);
           return targetFile;
        } else {
            return new File(uri.localPath);
        }

    }

    private static GlideUrl getImageUrl(String filename, String createtime) {
        String token = TokenStore.Companion.getToken();
        // A new request id is generated for every URL built, so two requests for the same image
        // get different headers.
        String reqId = GenerateID.INSTANCE.intID(Integer.MAX_VALUE);

        String url = getUrl(filename, "img", createtime, "file");
        return new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("req_id", reqId)
                .addHeader("token", token)
                .build());
    }

    private static GlideUrl getImageUrl(String imagePath) {
        String token = TokenStore.Companion.getToken();
        String reqId = GenerateID.INSTANCE.intID(Integer.MAX_VALUE);

        String url = getUrl(imagePath);
        return new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("req_id", reqId)
                .addHeader("token", token)
                .build());
    }

    private static GlideUrl getThumUrl(String filename, String createtime) {
        // A null name yields no thumbnail request, while the detail URL is built regardless.
        if (filename == null) {
            return null;
        }

        String token = TokenStore.Companion.getToken();
        String reqId = GenerateID.INSTANCE.intID(Integer.MAX_VALUE);

        String url = getUrl(filename, "img", createtime, "thumbs");
        return new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("req_id", reqId)
                .addHeader("token", token)
                .build());
    }

    private static String getUrl(String imagePath, String fileType, String createTime, String urlPath) {
        // If createTime is null or not numeric, Long.valueOf throws and the date segment stays
        // empty, leaving a double slash in the URL. Formatting in UTC keeps the day independent of
        // the device zone: "86400000" gives 19700102, so the thumbnail URL becomes
        // endpoint/thumbs/img/19700102/tenant/name.
        String createDate = "";
        try {
            Date d = new Date(Long.valueOf(createTime));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            createDate = sdf.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String tenantId = UserInfo.Companion.getAccountInfo().getTenantCode();
        StringBuilder uri = new StringBuilder(BizHttpAddress.Companion.getBizEndpoint())
                .append("/")
                .append(urlPath)
                .append("/")
                .append(fileType)
                .append("/")
                .append(createDate)
                .append("/")
                .append(tenantId)
                .append("/")
                .append(imagePath);
        return uri.toString();
    }

    private static String getUrl(String imagePath) {
        // Used for createUrl, where the image path is taken as already relative to the endpoint
        // and has no date or tenant segments.
        StringBuilder uri = new StringBuilder(BizHttpAddress.Companion.getBizEndpoint()).append("/").append(imagePath);
        return uri.toString();
    }
}
