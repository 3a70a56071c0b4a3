/*
 * Request body for an image detection call, holding either one image URL or a list of image
 * entries, along with agreements, options and identifiers. Each constructor fills only one of the
 * image fields and leaves the rest null for the setters.
 */
package com.ixrenix.enginesdk.http.reqt;

import com.ixrenix.enginesdk.http.bean.Agreement;

import java.util.List;
import java.util.Map;

public class ImageDetailRequest {

    /**图片地址*/
    private String imageUrl;
    /**图片地址列表*/
    private List<Map> imageUrls;
    /**用户协议信息*/
    private List<Agreement> agreement;
    /**相关参数配置*/
    private Map<String,Object> options;
    /**响应请求id*/
    private String identityId;

    private String batchId;

    /**
     * Stored as a String, not a boolean, so callers choose its text form.
     */
    private String priceDetect;

    public String getIdentityId() {
        return identityId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public ImageDetailRequest() {
    }

    public ImageDetailRequest(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Sets only imageUrls; imageUrl stays null unless set separately, and nothing stops both from
     * being set.
     */
    public ImageDetailRequest(List<Map> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public List<Map> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(List<Map> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<Agreement> getAgreement() {
        return agreement;
    }

    public void setAgreement(List<Agreement> agreement) {
        this.agreement = agreement;
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    public void setOptions(Map<String, Object> options) {
        this.options = options;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public String getPriceDetect() {
        return priceDetect;
    }

    public void setPriceDetect(String priceDetect) {
        this.priceDetect = priceDetect;
    }
}
