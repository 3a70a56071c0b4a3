// Stands in for the support library's ColorUtils (com.android.support:support-compat, not on Maven Central),
// which material-dialogs' progress bar (materialprogressbar) calls; AndroidX's does the work.
package android.support.v4.graphics;

public final class ColorUtils {
    public static int setAlphaComponent(int color, int alpha) {
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color, alpha);
    }
}
