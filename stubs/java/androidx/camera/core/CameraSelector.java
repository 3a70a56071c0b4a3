// Stand-in for CameraX's CameraSelector (androidx.camera:camera-core): picks a camera by lens facing and filters.
package androidx.camera.core;

import java.util.ArrayList;
import java.util.List;

public final class CameraSelector {
    public static final int LENS_FACING_FRONT = 0;
    public static final int LENS_FACING_BACK = 1;
    public static final CameraSelector DEFAULT_BACK_CAMERA = new Builder().requireLensFacing(LENS_FACING_BACK).build();

    final Integer lensFacing;
    final List<CameraFilter> filters;

    CameraSelector(Integer lensFacing, List<CameraFilter> filters) {
        this.lensFacing = lensFacing;
        this.filters = filters;
    }

    /** The cameras of {@code cameras} that this selector accepts, in order. */
    public List<CameraInfo> filter(List<CameraInfo> cameras) {
        List<CameraInfo> out = new ArrayList<>(cameras);
        for (CameraFilter f : filters) out = f.filter(out);
        return out;
    }

    public static final class Builder {
        private Integer lensFacing;
        private final List<CameraFilter> filters = new ArrayList<>();

        public Builder requireLensFacing(int lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public Builder addCameraFilter(CameraFilter filter) {
            filters.add(filter);
            return this;
        }

        public CameraSelector build() {
            List<CameraFilter> all = new ArrayList<>();
            if (lensFacing != null) {
                final int facing = lensFacing;
                all.add(infos -> {
                    List<CameraInfo> out = new ArrayList<>();
                    for (CameraInfo i : infos) if (((StandInCamera) i).lensFacing == facing) out.add(i);
                    return out;
                });
            }
            all.addAll(filters);
            return new CameraSelector(lensFacing, all);
        }
    }
}
