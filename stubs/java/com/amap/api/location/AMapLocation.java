// Stand-in for AMap's com.amap.api.location.AMapLocation (location SDK); not the SDK itself.
package com.amap.api.location;

import android.location.Location;
import org.json.JSONException;
import org.json.JSONObject;

public class AMapLocation extends Location {
    public static final int LOCATION_TYPE_GPS = 1;
    public static final int LOCATION_TYPE_WIFI = 5;

    private int errorCode;
    private String errorInfo = "";
    private int locationType;
    String address = "", province = "", city = "", district = "", street = "", streetNum = "",
            cityCode = "", adCode = "", country = "", poiName = "", coordType = "GCJ02";

    public AMapLocation(String provider) { super(provider); }

    public int getErrorCode() { return errorCode; }
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
    public String getErrorInfo() { return errorInfo; }
    public void setErrorInfo(String errorInfo) { this.errorInfo = errorInfo; }
    public int getLocationType() { return locationType; }
    public void setLocationType(int locationType) { this.locationType = locationType; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getStreet() { return street; }
    public String getStreetNum() { return streetNum; }
    public String getCityCode() { return cityCode; }
    public String getAdCode() { return adCode; }
    public String getCountry() { return country; }
    public String getPoiName() { return poiName; }
    public String getCoordType() { return coordType; }
    public int getGpsAccuracyStatus() { return -1; }
    public int getTrustedLevel() { return 1; }
    public int getConScenario() { return 0; }
    public boolean isMock() { return false; }

    public JSONObject toJson(int type) {
        try {
            return new JSONObject().put("errorCode", errorCode).put("errorInfo", errorInfo)
                    .put("latitude", getLatitude()).put("longitude", getLongitude()).put("address", address);
        } catch (JSONException e) {
            return null;
        }
    }
}
