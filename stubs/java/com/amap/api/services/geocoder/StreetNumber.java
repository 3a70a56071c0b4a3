// Stand-in for AMap's com.amap.api.services.geocoder.StreetNumber; not the SDK itself.
package com.amap.api.services.geocoder;

public class StreetNumber {
    private final String street = "", number = "";

    public String getStreet() { return street; }
    public String getNumber() { return number; }
}
