// Stand-in for AMap's com.amap.api.services.geocoder.RegeocodeAddress; not the SDK itself. Made empty:
// the geocoder stand-in finds nothing.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress = "", country = "", province = "", city = "", cityCode = "",
            district = "", township = "", building = "";
    private final StreetNumber streetNumber = new StreetNumber();

    public String getFormatAddress() { return formatAddress; }
    public String getCountry() { return country; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getCityCode() { return cityCode; }
    public String getDistrict() { return district; }
    public String getTownship() { return township; }
    public String getBuilding() { return building; }
    public StreetNumber getStreetNumber() { return streetNumber; }
}
