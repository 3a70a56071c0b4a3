// Stand-in for Baidu's com.baidu.mapapi.map.OverlayOptions; not the SDK itself.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    Overlay newOverlay() { return new Overlay(); }
}
