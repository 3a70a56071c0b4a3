// Stand-in for MPAndroidChart 3.1 com.github.mikephil.charting.animation.Easing.
package com.github.mikephil.charting.animation;

public class Easing {
    public interface EasingFunction {
        float getInterpolation(float input);
    }

    public static final EasingFunction EaseInOutQuad = input -> {
        input *= 2f;
        if (input < 1f) return 0.5f * input * input;
        input -= 1f;
        return -0.5f * (input * (input - 2f) - 1f);
    };
}
