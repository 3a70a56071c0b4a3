// Stand-in for Tencent's com.tencent.lbssearch.object.param.SearchParam; not the SDK itself.
package com.tencent.lbssearch.object.param;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public class SearchParam {
    private String keyword;
    private boolean categoryCode, orderby;
    private int pageSize = 10;
    private Nearby boundary;

    public SearchParam keyword(String k) { keyword = k; return this; }
    public SearchParam getCategoryCode(boolean b) { categoryCode = b; return this; }
    public SearchParam orderby(boolean b) { orderby = b; return this; }
    public SearchParam pageSize(int s) { pageSize = s; return this; }
    public SearchParam boundary(Nearby b) { boundary = b; return this; }
    public String getKeyword() { return keyword; }
    public int getPageSize() { return pageSize; }
    public Nearby getBoundary() { return boundary; }

    public static class Nearby {
        private final LatLng point;
        private final int radius;
        private boolean autoExtend = true;

        public Nearby(LatLng point, int radius) {
            this.point = point;
            this.radius = radius;
        }

        public Nearby autoExtend(boolean b) { autoExtend = b; return this; }
        public LatLng getPoint() { return point; }
        public int getRadius() { return radius; }
    }
}
