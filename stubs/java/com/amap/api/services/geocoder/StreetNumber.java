// Stand-in for AMap's com.amap.api.services.geocoder.StreetNumber; not the SDK itself. The number is empty.
package com.amap.api.services.geocoder;

public class StreetNumber {
    private final String street, number = "";

    StreetNumber(String street) { this.street = street; }

    public String getStreet() { return street; }
    public String getNumber() { return number; }
}
