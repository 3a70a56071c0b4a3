/*
 * Holds four detection counts as ints starting at 0, exposed through getters and setters; no
 * method here increments or derives them, so callers set the totals.
 */
package com.ixrenix.quarora.bean;

public class AiDetectCount {

    int skuNum;//无SKU实景数量
    int fakeNum; //篡改
    int spliceNum; //拼接
    int storeNum;//无店招数量


    public int getStoreNum() {
        return storeNum;
    }

    public void setStoreNum(int storeNum) {
        this.storeNum = storeNum;
    }

    public int getFakeNum() {
        return fakeNum;
    }

    public void setFakeNum(int fakeNum) {
        this.fakeNum = fakeNum;
    }

    public int getSkuNum() {
        return skuNum;
    }

    public void setSkuNum(int skuNum) {
        this.skuNum = skuNum;
    }

    public int getSpliceNum() {
        return spliceNum;
    }

    public void setSpliceNum(int spliceNum) {
        this.spliceNum = spliceNum;
    }
}
