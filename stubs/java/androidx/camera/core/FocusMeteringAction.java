// Stand-in for CameraX's FocusMeteringAction (androidx.camera:camera-core).
package androidx.camera.core;

import java.util.concurrent.TimeUnit;

public final class FocusMeteringAction {
    public static final int FLAG_AF = 1;

    final MeteringPoint point;
    final int flags;
    final long autoCancelMillis;

    FocusMeteringAction(Builder b) {
        point = b.point;
        flags = b.flags;
        autoCancelMillis = b.autoCancelMillis;
    }

    public static final class Builder {
        final MeteringPoint point;
        final int flags;
        long autoCancelMillis = 5000;

        public Builder(MeteringPoint point, int flags) {
            this.point = point;
            this.flags = flags;
        }

        public Builder setAutoCancelDuration(long duration, TimeUnit unit) {
            autoCancelMillis = unit.toMillis(duration);
            return this;
        }

        public FocusMeteringAction build() {
            return new FocusMeteringAction(this);
        }
    }
}
