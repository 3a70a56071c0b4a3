package com.ixrenix.apaas.photolib.camera;

import com.ixrenix.apaas.lbs.location.LocationValue;
import com.ixrenix.apaas.photolib.core.ImageUri;

import java.util.Map;

/**
 * Result of a single shot taken through QuaroraPhotoService.camera.
 */
public interface OnCameraListener {

    void onCamera(ImageUri imageUri);

    default void onCancel() {
    }

    /**
     * The position where the photo was taken, before onCamera.
     */
    default void onLocValueCallBack(LocationValue locationValue, Map<String, Object> locationValueMap) {
    }
}
