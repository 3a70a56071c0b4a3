// Stand-in for Baidu's com.baidu.mapapi.search.geocode.ReverseGeoCodeResult; not the SDK itself.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    private final String address;
    final AddressComponent addressDetail = new AddressComponent();

    ReverseGeoCodeResult(String address) { this.address = address; }

    public String getAddress() { return address; }
    public AddressComponent getAddressDetail() { return addressDetail; }

    public static class AddressComponent {
        public String province = "", city = "", district = "", street = "";
    }
}
