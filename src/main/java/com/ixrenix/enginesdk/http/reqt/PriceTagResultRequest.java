/*
 * Plain holder for the identifiers and price tag type of a price tag result request. Every field
 * is a String that starts null and is read and written only through its getter and setter.
 */
package com.ixrenix.enginesdk.http.reqt;

public class PriceTagResultRequest {
    /**响应请求id*/
    private String identityId;
    private String mergeId;
    /**价签类型*/
    private String priceType;

    public String getIdentityId() {
        return identityId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public String getMergeId() {
        return mergeId;
    }

    public void setMergeId(String mergeId) {
        this.mergeId = mergeId;
    }

    public String getPriceType() {
        return priceType;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }
}
