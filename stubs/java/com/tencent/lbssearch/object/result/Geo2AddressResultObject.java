// Stand-in for Tencent's com.tencent.lbssearch.object.result.Geo2AddressResultObject; not the SDK itself.
// Only the fields the app reads are here.
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;

public class Geo2AddressResultObject extends BaseObject {
    public ReverseAddressResult result;

    public static class ReverseAddressResult {
        public String address;
        public AddressComponent address_component;
        public FormattedAddresses formatted_addresses;
        public AdInfo ad_info;
    }

    public static class AddressComponent {
        public String nation, province, city, district, street;
    }

    public static class FormattedAddresses {
        public String recommend;
    }

    public static class AdInfo {
        public String province, city, district;
    }
}
