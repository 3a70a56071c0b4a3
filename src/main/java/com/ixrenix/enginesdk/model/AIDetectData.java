package com.ixrenix.enginesdk.model;

import com.ixrenix.enginesdk.http.bean.Location;

import java.util.List;

/** One scene that the on-device engine found in an image: its place, area, layers and SKU boxes. */
public class AIDetectData {
    private String placeType;
    private String placeSegName;
    private int area;
    private List<List<Float>> location;
    private String layerNum;
    private List<BoxInfo> skuList;

    public String getPlaceType() { return placeType; }
    public String getPlaceSegName() { return placeSegName; }
    public int getArea() { return area; }
    public List<List<Float>> getLocation() { return location; }
    public String getLayerNum() { return layerNum; }
    public List<BoxInfo> getSkuList() { return skuList; }

    /** One SKU box: the SKU model name ("name-version"), its shelf layer and its box. */
    public static class BoxInfo {
        private String skuName;
        private String layer;
        private Location location;

        public String getSkuName() { return skuName; }
        public String getLayer() { return layer; }
        public Location getLocation() { return location; }
    }
}
