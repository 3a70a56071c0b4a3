// Stand-in for Baidu's com.baidu.mapapi.map.Overlay; not the SDK itself. An overlay held in its map's list.
package com.baidu.mapapi.map;

import android.os.Bundle;
import java.util.List;

public class Overlay {
    List<Overlay> owner;
    OverlayOptions options;
    private Bundle extraInfo;

    public Bundle getExtraInfo() { return extraInfo; }
    public void setExtraInfo(Bundle b) { extraInfo = b; }

    public void remove() {
        if (owner != null) owner.remove(this);
    }
}
