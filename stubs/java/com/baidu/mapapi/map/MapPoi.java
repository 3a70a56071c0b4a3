// Stand-in for Baidu's com.baidu.mapapi.map.MapPoi; not the SDK itself (no POIs are drawn).
package com.baidu.mapapi.map;

public class MapPoi {
}
