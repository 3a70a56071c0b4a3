/*
 * Mutable bean describing one point for display: a title, a LocationValue coordinate, a radius and
 * display flags. Its getters and setters store and return fields as given, without checks. Most
 * fields start with defaults (empty strings, the colour name blue, the middle path node, zero,
 * flags false); title, point and distance start null. PathNodeType supplies the ints stored in the
 * path-node field.
 */
package com.ixrenix.apaas.lbs.location;

/**
 * 包含地点信息和定位范围信息
 */

public class LocationPoiValue {
    /**
     * 名称
     */
    private String                 title;
    /**
     * 地图坐标
     */
    private LocationValue          point;
    /**
     * 范围半径
     */
    private int                    range;
    /**
     * 是否展示标题
     */
    private boolean isShowTitle = false;
    /**
     * 是否展示icon
     */
    private boolean displayIcon = false;
    /**
     * 距离参照点的距离
     */
    private String distance;

    /**
     * The type fields default to empty text and blue, so readers get non-null strings until a
     * setter stores null.
     */
    private String typeCode = "";
    private String typeText = "";
    private String typeColor = "blue";

    /**
     * 路径起点终点展示用0head 1tail 2other
     */
    private int isPathHeadOrTail = PathNodeType.Middle.value;

    /**
     * Zero until set; externalId defaults to an empty string.
     */
    private int seqNum = 0;
    private String externalId = "";

    /**
     *是否当前位置
     */
    private boolean isCurrentLocation = false;

    public boolean isCurrentLocation() {
        return isCurrentLocation;
    }

    public void setCurrentLocation(boolean currentLocation) {
        isCurrentLocation = currentLocation;
    }
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public LocationValue getPoint() {
        return point;
    }

    public void setPoint(LocationValue point) {
        this.point = point;
    }


    /**
     * Radius as a plain int with default 0; this class fixes no unit.
     */
    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public boolean isShowTitle() {
        return isShowTitle;
    }

    public void setShowTitle(boolean showTitle) {
        isShowTitle = showTitle;
    }

    public String getTypeText() {
        return typeText;
    }

    public void setTypeText(String typeText) {
        this.typeText = typeText;
    }

    public String getTypeColor() {
        return typeColor;
    }

    public void setTypeColor(String typeColor) {
        this.typeColor = typeColor;
    }

    public int getIsPathHeadOrTail() {
        return isPathHeadOrTail;
    }

    /**
     * Accepts any int; only 0, 1 and 2 correspond to a PathNodeType value.
     */
    public void setIsPathHeadOrTail(int isPathHeadOrTail) {
        this.isPathHeadOrTail = isPathHeadOrTail;
    }

    public int getSeqNum() {
        return seqNum;
    }

    public void setSeqNum(int seqNum) {
        this.seqNum = seqNum;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public boolean isDisplayIcon() {
        return displayIcon;
    }

    public void setDisplayIcon(boolean displayIcon) {
        this.displayIcon = displayIcon;
    }

    /**
     * Head 0, Tail 1, Middle 2, matching the ints the path-node field stores; that field's default
     * uses Middle.value.
     */
    public enum PathNodeType{
        Head(0),Tail(1),Middle(2);
        public int value;
        PathNodeType(int value){
            this.value = value;
        }
    }
}
