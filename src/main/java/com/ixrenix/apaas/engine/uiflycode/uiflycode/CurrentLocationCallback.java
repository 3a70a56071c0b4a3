/*
 * Single-method callback delivering a status code, coordinates with accuracy, address parts and
 * extra info.
 */
package com.ixrenix.apaas.engine.uiflycode.uiflycode;

import java.util.Map;

public interface CurrentLocationCallback {
    public void currentLocation(int code, double latitude, double longitude, double accuracy, String country, String province, String city, String district, String street, String address, Map<String, String> info);
}
