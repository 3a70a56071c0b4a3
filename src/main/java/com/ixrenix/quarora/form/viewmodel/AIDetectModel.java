/*
 * Plain data holder for a detection result: a total, two URLs, a names string, timing figures in a
 * nested bean, and a per-frame list in which each frame carries its own list of name and count
 * entries. Each field has a plain getter and setter with no validation, so values, lists included,
 * are stored and returned exactly as set and lists stay null until a setter runs.
 */
package com.ixrenix.quarora.form.viewmodel;

import java.util.List;

public class AIDetectModel {

    /**
     * The setters never recompute this from frameInfo or its counts, so it keeps whatever value
     * was last set, 0 by default.
     */
    private int total;
    private String uploadUrl;
    private UsedTimeBean usedTime;
    private String imageUrl;
    /**
     * Held as one String even though the name is plural; no parsing or splitting happens in this
     * class.
     */
    private String trkidNames;
    private List<FrameInfoBean> frameInfo;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public UsedTimeBean getUsedTime() {
        return usedTime;
    }

    public void setUsedTime(UsedTimeBean usedTime) {
        this.usedTime = usedTime;
    }

    public List<FrameInfoBean> getFrameInfo() {
        return frameInfo;
    }

    public void setFrameInfo(List<FrameInfoBean> frameInfo) {
        this.frameInfo = frameInfo;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTrkidNames() {
        return trkidNames;
    }

    public void setTrkidNames(String trkidNames) {
        this.trkidNames = trkidNames;
    }

    /**
     * Three timing values as doubles; no unit is fixed by this code and each reads 0.0 until its
     * setter runs.
     */
    public static class UsedTimeBean {

        private double downloadTime;
        private double processTime;
        private double uploadTime;

        public double getDownloadTime() {
            return downloadTime;
        }

        public void setDownloadTime(double downloadTime) {
            this.downloadTime = downloadTime;
        }

        public double getProcessTime() {
            return processTime;
        }

        public void setProcessTime(double processTime) {
            this.processTime = processTime;
        }

        public double getUploadTime() {
            return uploadTime;
        }

        public void setUploadTime(double uploadTime) {
            this.uploadTime = uploadTime;
        }
    }

    /**
     * One entry per frame: frameNum identifies the frame and skuCount holds its per-item counts, a
     * list that defaults to null rather than empty.
     */
    public static class FrameInfoBean {

        private int frameNum;
        private List<SkuCountBean> skuCount;

        public int getFrameNum() {
            return frameNum;
        }

        public void setFrameNum(int frameNum) {
            this.frameNum = frameNum;
        }

        public List<SkuCountBean> getSkuCount() {
            return skuCount;
        }

        public void setSkuCount(List<SkuCountBean> skuCount) {
            this.skuCount = skuCount;
        }

        /**
         * Pairs a count with two name fields, skuName and actualName, each set independently of
         * the other.
         */
        public static class SkuCountBean {

            private int count;
            private String skuName;
            private String actualName;

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public String getSkuName() {
                return skuName;
            }

            public void setSkuName(String skuName) {
                this.skuName = skuName;
            }

            public String getActualName() {
                return actualName;
            }

            public void setActualName(String actualName) {
                this.actualName = actualName;
            }
        }
    }
}
