// Stand-in for Baidu's com.baidu.mapapi.map.InfoWindow; not the SDK itself.
package com.baidu.mapapi.map;

public class InfoWindow {
}
