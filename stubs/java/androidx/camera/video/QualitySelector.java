// Stand-in for CameraX's QualitySelector (androidx.camera:camera-video): the stand-in cameras record SD, HD and FHD.
package androidx.camera.video;

import android.util.Size;

import androidx.camera.core.CameraInfo;

import java.util.Arrays;
import java.util.List;

public final class QualitySelector {
    final Quality quality;

    private QualitySelector(Quality quality) {
        this.quality = quality;
    }

    public static QualitySelector from(Quality quality) {
        return new QualitySelector(quality);
    }

    public static QualitySelector from(Quality quality, FallbackStrategy fallback) {
        return new QualitySelector(quality);
    }

    public static List<Quality> getSupportedQualities(CameraInfo info) {
        return Arrays.asList(Quality.FHD, Quality.HD, Quality.SD);
    }

    public static Size getResolution(CameraInfo info, Quality quality) {
        return quality.size;
    }
}
