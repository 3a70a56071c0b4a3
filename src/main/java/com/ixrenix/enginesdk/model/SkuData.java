package com.ixrenix.enginesdk.model;

import java.util.List;

/** The SKU result of one image as the review page and the callers read it (serialised with Gson). */
public class SkuData {
    private String taskId;
    private int layerNum;
    private ImageInfoDTO imageInfo;
    private String imageUrl;
    private String originalUrl;
    private int allSkuNum;
    private List<SkuInfo> skuInfo;
    private List<SkuInfo> ownSkuInfos;
    private int ownSkuTypeNum;
    private int ownSkuNum;
    private List<SkuInfo> competeSkuInfos;
    private int competeSkuTypeNum;
    private int competeSkuNum;
    private List<SkuInfo> otherSkuInfos;
    private int otherSkuNum;
    private List<LayerOutDTO> layerOut;
    private boolean isOwnFreezer;
    private int ownDisplayLayerNum;
    private boolean goldLocationDetection;
    private String shelfDistributionRate;
    private String ownPurity;
    private String plumpness;
    private boolean centralizedDetection;
    private List<Integer> notCentralizedLayer;

    public void setTaskId(String taskId) { this.taskId = taskId; }
    public void setLayerNum(int layerNum) { this.layerNum = layerNum; }
    public void setImageInfo(ImageInfoDTO imageInfo) { this.imageInfo = imageInfo; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public void setOriginalUrl(String originalUrl) { this.originalUrl = originalUrl; }
    public void setAllSkuNum(int allSkuNum) { this.allSkuNum = allSkuNum; }
    public void setSkuInfo(List<SkuInfo> skuInfo) { this.skuInfo = skuInfo; }
    public void setOwnSkuInfos(List<SkuInfo> ownSkuInfos) { this.ownSkuInfos = ownSkuInfos; }
    public void setOwnSkuTypeNum(int ownSkuTypeNum) { this.ownSkuTypeNum = ownSkuTypeNum; }
    public void setOwnSkuNum(int ownSkuNum) { this.ownSkuNum = ownSkuNum; }
    public void setCompeteSkuInfos(List<SkuInfo> competeSkuInfos) { this.competeSkuInfos = competeSkuInfos; }
    public void setCompeteSkuTypeNum(int competeSkuTypeNum) { this.competeSkuTypeNum = competeSkuTypeNum; }
    public void setCompeteSkuNum(int competeSkuNum) { this.competeSkuNum = competeSkuNum; }
    public void setOtherSkuInfos(List<SkuInfo> otherSkuInfos) { this.otherSkuInfos = otherSkuInfos; }
    public void setOtherSkuNum(int otherSkuNum) { this.otherSkuNum = otherSkuNum; }
    public void setLayerOut(List<LayerOutDTO> layerOut) { this.layerOut = layerOut; }
    public void setIsOwnFreezer(boolean isOwnFreezer) { this.isOwnFreezer = isOwnFreezer; }
    public void setOwnDisplayLayerNum(int ownDisplayLayerNum) { this.ownDisplayLayerNum = ownDisplayLayerNum; }
    public void setGoldLocationDetection(boolean goldLocationDetection) { this.goldLocationDetection = goldLocationDetection; }
    public void setShelfDistributionRate(String shelfDistributionRate) { this.shelfDistributionRate = shelfDistributionRate; }
    public void setOwnPurity(String ownPurity) { this.ownPurity = ownPurity; }
    public void setPlumpness(String plumpness) { this.plumpness = plumpness; }
    public void setCentralizedDetection(boolean centralizedDetection) { this.centralizedDetection = centralizedDetection; }
    public void setNotCentralizedLayer(List<Integer> notCentralizedLayer) { this.notCentralizedLayer = notCentralizedLayer; }

    public static class ImageInfoDTO {
        private String width;
        private String height;
        private String distance;
        private int isVision;

        public ImageInfoDTO(String width, String height) {
            this.width = width;
            this.height = height;
        }

        public String getDistance() { return distance; }
        public void setDistance(String distance) { this.distance = distance; }
        public void setIsVision(int isVision) { this.isVision = isVision; }
    }

    public static class LayerOutDTO {
        private String skuName;
        private int count;

        public void setSkuName(String skuName) { this.skuName = skuName; }
        public void setCount(int count) { this.count = count; }
    }

    public static class SkuInfo {
        private String skuName;
        private String actualName;
        private String skuCode;
        private int type;
        private String brand;
        private String subBrand;
        private int skuCount;
        private String layerDetail;
        private List<LayerCountDetailDTO> layerCountDetail;
        private List<LocationsDTO> locations;
        private boolean skuGoldLocationDetection;

        public String getSkuName() { return skuName; }
        public void setSkuName(String skuName) { this.skuName = skuName; }
        public void setActualName(String actualName) { this.actualName = actualName; }
        public void setSkuCode(String skuCode) { this.skuCode = skuCode; }
        public void setType(int type) { this.type = type; }
        public void setBrand(String brand) { this.brand = brand; }
        public void setSubBrand(String subBrand) { this.subBrand = subBrand; }
        public int getSkuCount() { return skuCount; }
        public void setSkuCount(int skuCount) { this.skuCount = skuCount; }
        public String getLayerDetail() { return layerDetail; }
        public void setLayerDetail(String layerDetail) { this.layerDetail = layerDetail; }
        public List<LayerCountDetailDTO> getLayerCountDetail() { return layerCountDetail; }
        public void setLayerCountDetail(List<LayerCountDetailDTO> layerCountDetail) { this.layerCountDetail = layerCountDetail; }
        public List<LocationsDTO> getLocations() { return locations; }
        public void setLocations(List<LocationsDTO> locations) { this.locations = locations; }
        public void setSkuGoldLocationDetection(boolean skuGoldLocationDetection) { this.skuGoldLocationDetection = skuGoldLocationDetection; }

        public static class LayerCountDetailDTO {
            private Integer layer;
            private int count;

            public Integer getLayer() { return layer; }
            public void setLayer(Integer layer) { this.layer = layer; }
            public void setCount(int count) { this.count = count; }
        }

        public static class LocationsDTO {
            private String xmin;
            private String ymin;
            private String xmax;
            private String ymax;
            private Integer layer;
            private int score;

            public String getXmin() { return xmin; }
            public void setXmin(String xmin) { this.xmin = xmin; }
            public String getYmin() { return ymin; }
            public void setYmin(String ymin) { this.ymin = ymin; }
            public String getXmax() { return xmax; }
            public void setXmax(String xmax) { this.xmax = xmax; }
            public String getYmax() { return ymax; }
            public void setYmax(String ymax) { this.ymax = ymax; }
            public void setLayer(Integer layer) { this.layer = layer; }
            public void setScore(int score) { this.score = score; }
        }
    }
}
