/*
 * Per-template state for a drawn track: display settings copied from a template, the map markers
 * of type T, the line object of type K and a list of TrackPointBean entries. The bean never
 * inspects T or K, so the caller picks the marker and line types and sets them after drawing. Each
 * track point carries its own coordinate, icon, form data map, sequence string, row and session,
 * filled through setters. The session passed to the constructor is the only required value, and
 * every other field starts null except the empty trackPoints list.
 */
package com.ixrenix.quarora.track.bean;

import com.amap.api.maps.model.LatLng;
import com.ixrenix.apaas.base.component.view.FormViewData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TrackTemplateBean<T, K> {
    //  进入哪个模板的session
    private int session = 0;
    //  图钉名字
    private String name;
    //  dataKey
    private String dataKey;
    //  计数值属性
    private String countable;
    //  连接线的颜色
    private String color;
    //  连接线的隐藏
    private String lineHidden;
    // 越过line显示的View隐藏
    private String topHidden;
    //  图钉标题头属性
    private String title;
    //  标记点（起始）
    private String startIcon;
    //  标记点（结束）
    private String endIcon;
    //  图钉集合
    private List<T> markerList;
    //  线
    private K polyline;
    //  轨迹点模型
    private List<TrackPointBean> trackPoints = new ArrayList<>();

    /**
     * Static nested class, so points can be created without an outer bean. It declares
     * Serializable, but whether a point serializes in practice depends on the objects held in
     * latLng and formViewDataMap.
     */
    public static final class TrackPointBean implements Serializable {
        //  坐标
        private LatLng latLng;
        //  图钉类型 ==> 单据点/坐标点
        private String type;
        //  图钉图标
        private String pointIcon;
        //  属性转换集合
        private Map<String, FormViewData> formViewDataMap;
        //  多个轨迹点序号
        private String seq;
        //  DataKey
        private String dataKey;
        //  轨迹点上客户名称
        private String customerName;
        //  行号
        private int row;

        /**
         * Separate from the outer bean's session. Nothing here keeps the two equal, so the code
         * that builds a point must set it explicitly.
         */
        private int session;

        public LatLng getLatLng() {
            return latLng;
        }

        public void setLatLng(LatLng latLng) {
            this.latLng = latLng;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getPointIcon() {
            return pointIcon;
        }

        public void setPointIcon(String pointIcon) {
            this.pointIcon = pointIcon;
        }

        public Map<String, FormViewData> getFormViewDataMap() {
            return formViewDataMap;
        }

        public void setFormViewDataMap(Map<String, FormViewData> formViewDataMap) {
            this.formViewDataMap = formViewDataMap;
        }

        public void setSeq(String seq) {
            this.seq = seq;
        }

        public String getSeq() {
            return seq;
        }

        public String getDataKey() {
            return dataKey;
        }

        public void setDataKey(String dataKey) {
            this.dataKey = dataKey;
        }

        public void setCustomerName(String customerName) {
            this.customerName = customerName;
        }

        public String getCustomerName() {
            return customerName;
        }

        public void setRow(int row) {
            this.row = row;
        }

        public int getRow() {
            return row;
        }

        public void setSession(int session) {
            this.session = session;
        }

        public int getSession() {
            return session;
        }
    }

    /**
     * The field initializer of 0 is overwritten here at once, so the session given by the caller
     * is the starting value.
     */
    public TrackTemplateBean(int session) {
        this.session = session;
    }

    public int getSession() {
        return session;
    }

    public void setSession(int session) {
        this.session = session;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDataKey() {
        return dataKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    public String getCountable() {
        return countable;
    }

    public void setCountable(String countable) {
        this.countable = countable;
    }

    public void setLineHidden(String lineHidden) {
        this.lineHidden = lineHidden;
    }

    public String getLineHidden() {
        return lineHidden;
    }

    public void setTopHidden(String topHidden) {
        this.topHidden = topHidden;
    }

    public String getTopHidden() {
        return topHidden;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEndIcon(String endIcon) {
        this.endIcon = endIcon;
    }

    public void setStartIcon(String startIcon) {
        this.startIcon = startIcon;
    }

    public String getEndIcon() {
        return endIcon;
    }

    public String getStartIcon() {
        return startIcon;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Null until setMarkerList is called, unlike trackPoints, which starts as an empty list.
     */
    public List<T> getMarkerList() {
        return markerList;
    }

    public void setMarkerList(List<T> markerList) {
        this.markerList = markerList;
    }

    public K getPolyline() {
        return polyline;
    }

    public void setPolyline(K polyline) {
        this.polyline = polyline;
    }

    /**
     * Returns the live list rather than a copy, so callers can append points directly. After
     * setTrackPoints(null), this returns null.
     */
    public List<TrackPointBean> getTrackPoints() {
        return trackPoints;
    }

    public void setTrackPoints(List<TrackPointBean> trackPoints) {
        this.trackPoints = trackPoints;
    }
}
