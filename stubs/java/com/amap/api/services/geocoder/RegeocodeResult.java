// Stand-in for AMap's com.amap.api.services.geocoder.RegeocodeResult; not the SDK itself.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
    private final RegeocodeQuery query;
    private final RegeocodeAddress regeocodeAddress;

    public RegeocodeResult(RegeocodeQuery query, RegeocodeAddress address) {
        this.query = query;
        this.regeocodeAddress = address;
    }

    public RegeocodeAddress getRegeocodeAddress() { return regeocodeAddress; }
}
