// Stand-in for AMap's com.amap.api.services.help.InputtipsQuery; not the SDK itself.
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class InputtipsQuery {
    private final String keyword, city;
    private String type;
    private LatLonPoint location;
    private boolean cityLimit;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
        this.city = city;
    }

    public String getKeyword() { return keyword; }
    public String getCity() { return city; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public LatLonPoint getLocation() { return location; }
    public void setLocation(LatLonPoint location) { this.location = location; }
    public boolean getCityLimit() { return cityLimit; }
}
