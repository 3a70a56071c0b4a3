// Stands in for the AI SDK's camera2 request builder: sets flash, focus and metering keys on a request builder and builds it.
package com.ixrenix.enginesdk.camera.manager;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;

public class CameraRequestManager {
    private CameraCharacteristics characteristics;

    public void setCharacteristics(CameraCharacteristics characteristics) {
        this.characteristics = characteristics;
    }

    public CaptureRequest getPreviewRequest(CaptureRequest.Builder builder) {
        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        return builder.build();
    }

    /** Flash modes "on", "auto", "torch" or anything else for off. */
    public void applyFlashRequest(CaptureRequest.Builder builder, String mode) {
        int ae = "on".equals(mode) ? CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH
                : "auto".equals(mode) ? CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH : CaptureRequest.CONTROL_AE_MODE_ON;
        builder.set(CaptureRequest.CONTROL_AE_MODE, ae);
        builder.set(CaptureRequest.FLASH_MODE, "torch".equals(mode) ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
    }

    public CaptureRequest getFlashRequest(CaptureRequest.Builder builder, String mode) {
        if (builder == null) return null;
        applyFlashRequest(builder, mode);
        return builder.build();
    }

    public CaptureRequest getTouch2FocusRequest(CaptureRequest.Builder builder, MeteringRectangle focus, MeteringRectangle area) {
        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
        builder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{focus});
        builder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{area});
        return builder.build();
    }

    public CaptureRequest getFocusModeRequest(CaptureRequest.Builder builder, int mode) {
        builder.set(CaptureRequest.CONTROL_AF_MODE, mode);
        return builder.build();
    }

    public CaptureRequest getFocusDistanceRequest(CaptureRequest.Builder builder, float distance) {
        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
        builder.set(CaptureRequest.LENS_FOCUS_DISTANCE, distance);
        return builder.build();
    }
}
