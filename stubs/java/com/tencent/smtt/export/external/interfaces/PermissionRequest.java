// Stand-in for Tencent X5/TBS SDK com.tencent.smtt.export.external.interfaces.PermissionRequest.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface PermissionRequest {
    Uri getOrigin();
    String[] getResources();
    void grant(String[] resources);
    void deny();
}
