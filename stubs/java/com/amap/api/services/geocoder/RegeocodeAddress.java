// Stand-in for AMap's com.amap.api.services.geocoder.RegeocodeAddress; not the SDK itself. Made from a
// stand-in place (its address, province, city, district and street) or empty where none was found;
// country, city code, township and building are empty.
package com.amap.api.services.geocoder;

import com.amap.api.location.StubPosition;

public class RegeocodeAddress {
    private final String formatAddress, province, city, district;
    private final String country = "", cityCode = "", township = "", building = "";
    private final StreetNumber streetNumber;

    public RegeocodeAddress() {
        formatAddress = province = city = district = "";
        streetNumber = new StreetNumber("");
    }

    RegeocodeAddress(StubPosition place) {
        formatAddress = place.address;
        province = place.province;
        city = place.city;
        district = place.district;
        streetNumber = new StreetNumber(place.street);
    }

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
