/*
 * Price-tag result bean holding ids, a URL and timestamps, two status codes, and a list of per-SKU
 * match rows of the nested PriceTagMatchResultBean type; it only stores values through getters and
 * setters.
 */
package com.ixrenix.quarora.bean;

import java.util.List;

public class AIPriceTagResult {

    private long priceId;
    private String priceUrl;
    private int tenantId;
    private String createTime;
    private String updateTime;
    /**
     * An unset value stays 0, which is neither documented code.
     */
    private int priceTagStatus;// 贴标状态： 1:完成 2:失败
    /**
     * The int default 0 equals the documented success code, so an object whose status was never
     * set reads as a successful match.
     */
    private int matchPriceStatus;// 匹配状态： 0:成功 1:失败	精算结果
    /**
     * Null until set, so callers meet both a missing list and an empty one.
     */
    private List<PriceTagMatchResultBean> priceTagMatchResult;


    public long getPriceId() {
        return priceId;
    }

    public void setPriceId(long priceId) {
        this.priceId = priceId;
    }

    public String getPriceUrl() {
        return priceUrl;
    }

    public void setPriceUrl(String priceUrl) {
        this.priceUrl = priceUrl;
    }

    public int getTenantId() {
        return tenantId;
    }

    public void setTenantId(int tenantId) {
        this.tenantId = tenantId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * 贴标状态： 1:完成 2:失败
     * @return
     */
    public int getPriceTagStatus() {
        return priceTagStatus;
    }

    public void setPriceTagStatus(int priceTagStatus) {
        this.priceTagStatus = priceTagStatus;
    }

    /**
     * 匹配状态
     *         0:成功
     *         1:失败
     *
     * @return
     */
    public int getMatchPriceStatus() {
        return matchPriceStatus;
    }

    public void setMatchPriceStatus(int matchPriceStatus) {
        this.matchPriceStatus = matchPriceStatus;
    }

    public List<PriceTagMatchResultBean> getPriceTagMatchResult() {
        return priceTagMatchResult;
    }

    public void setPriceTagMatchResult(List<PriceTagMatchResultBean> priceTagMatchResult) {
        this.priceTagMatchResult = priceTagMatchResult;
    }

    /**
     * Static nested class, so rows can be created without an outer instance; all three fields,
     * including skuNum, are strings.
     */
    public static class PriceTagMatchResultBean {

        private String skuName;
        private String priceTag;
        private String skuNum;

        public String getSkuName() {
            return skuName;
        }

        public void setSkuName(String skuName) {
            this.skuName = skuName;
        }

        public String getPriceTag() {
            return priceTag;
        }

        public void setPriceTag(String priceTag) {
            this.priceTag = priceTag;
        }

        public String getSkuNum() {
            return skuNum;
        }

        public void setSkuNum(String skuNum) {
            this.skuNum = skuNum;
        }
    }

}
