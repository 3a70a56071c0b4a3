package com.ixrenix.apaas.photolib.camera;

import android.content.Context;

import com.ixrenix.apaas.lbs.location.LocationValue;
import com.ixrenix.apaas.photolib.camerax.WaterMarkBean;
import com.ixrenix.apaas.photolib.core.ImageUri;

import java.util.List;
import java.util.Map;

/**
 * Results of consecutive shooting: each photo is handed to onPhotoTaken as it is taken, the whole
 * list to onCamera when the camera closes.
 */
public interface OnCameraConsecutiveListener {

    void onCamera(List<ImageUri> imageUriList);

    default void onLocValueCallBack(LocationValue locationValue, Map<String, Object> locationValueMap) {
    }

    /**
     * Processes one photo (watermark, compression) and returns whether it is kept.
     */
    default boolean onPhotoTaken(ImageUri imageUri, WaterMarkBean waterMarkBean, Context context) {
        return true;
    }

    /**
     * The watermark text to show on the camera preview.
     */
    default String getWaterMark() {
        return null;
    }
}
