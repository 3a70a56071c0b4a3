/*
 * Builds Glide URLs for form photos, each carrying the current token and a fresh req_id header,
 * and resolves local File locations for them. Detail and thumbnail URLs encode the server path as
 * endpoint/kind/img/date/tenant/fileName, with the date taken from the image's creation time.
 * createUrl appends the file name directly to the endpoint. Local lookups return the stored
 * localPath; for detail images only, they fall back to the image directory plus the file name.
 */
package com.ixrenix.apaas.vm.form;

import android.text.TextUtils;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.core.PhotoDownloader;
import com.ixrenix.apaas.servicese.TokenStore;
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.utils.GenerateID;
import com.ixrenix.apaas.utils.PathConstant;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FormPhotoDownloader implements PhotoDownloader {
    @Override
    public GlideUrl createDetailUrl(ImageUri data) {
        return getImageUrl(data.fileName, data.createtime);
    }

    @Override
    public GlideUrl createThumUrl(ImageUri data) {
        return getThumUrl(data.fileName, data.createtime);
    }

    @Override
    public GlideUrl createUrl(ImageUri data) {
        return getImageUrl(data.fileName);
    }

    @Override
    public File createLocal(ImageUri data) {
        // With no local path this returns null rather than a File.
        if (TextUtils.isEmpty(data.localPath)) {
            return null;
        }
        return new File(data.localPath);
    }

    @Override
    public File createDetailLocal(ImageUri data) {
        // Without a local path the file is looked for under PathConstant.IMAGEPATH by file name.
        if (TextUtils.isEmpty(data.localPath)){
            String path = PathConstant.IMAGEPATH + "/" +data.fileName;
            return new File(path);
        }
        return new File(data.localPath);
    }


    /**
     * The token is read and a new req_id is generated on every call, so each GlideUrl carries the
     * credentials current at creation.
     */
    private static GlideUrl getImageUrl(String data, String time) {
        String token= TokenStore.INSTANCE.getToken();
        String req_id= GenerateID.INSTANCE.intID(Integer.MAX_VALUE);
        String url = getUrl(data,"img",time,"file");
        return new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("req_id", req_id)
                .addHeader("token", token)
                .build());
    }

    private static GlideUrl getImageUrl(String data) {
        String token= TokenStore.INSTANCE.getToken();
        String req_id= GenerateID.INSTANCE.intID(Integer.MAX_VALUE);
        String url = getUrl(data);
        return new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("req_id", req_id)
                .addHeader("token", token)
                .build());
    }

    /**
     * A null file name yields null, unlike getImageUrl, which builds a URL regardless.
     */
    private static GlideUrl getThumUrl(String data, String createtime) {
        if(data==null){
            return null;
        }
        String token= TokenStore.INSTANCE.getToken();
        String req_id= GenerateID.INSTANCE.intID(Integer.MAX_VALUE);
        String url = getUrl(data,"img",createtime,"thumbs");
        return new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("req_id", req_id)
                .addHeader("token", token)
                .build());
    }

    /**
     * createtime is epoch milliseconds formatted as a UTC day so that the folder does not shift
     * with the device time zone. For example, "0" gives "19700101", and the result is
     * endpoint/file/img/19700101/tenant/name. A null or non-numeric value throws, is caught, and
     * leaves time empty, which gives ".../img//tenant/name".
     */
    private static String getUrl(String data, String category,String createtime,String kind) {
        String time;
        try {
            Date date = new Date(Long.valueOf(createtime));
            SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMdd");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            time=formatter.format(date);
        }catch (Exception e){
            e.printStackTrace();
            time="";
        }
        String tenantCode= UserInfo.Companion.getAccountInfo().getTenantCode();
        return BizHttpAddress.Companion.getBizEndpoint()+"/"+kind+"/"+
                category+"/"+time+"/"+tenantCode+"/"+data;
    }

    private static String getUrl(String data) {
//        {bizendpoint}/data
        return BizHttpAddress.Companion.getBizEndpoint()+"/"+data;
    }

}
