// Stands in for the support library's PathInterpolatorCompat (com.android.support:support-compat, not on Maven
// Central), which material-dialogs' progress bar (materialprogressbar) calls; AndroidX's does the work.
package android.support.v4.view.animation;

import android.graphics.Path;
import android.view.animation.Interpolator;

public final class PathInterpolatorCompat {
    public static Interpolator create(Path path) {
        return androidx.core.view.animation.PathInterpolatorCompat.create(path);
    }
}
