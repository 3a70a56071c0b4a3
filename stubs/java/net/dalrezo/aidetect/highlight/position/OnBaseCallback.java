// Stand-in for the HighLight library's tip placement base: offset and posOffset, which places a tip beside its anchor.
package net.dalrezo.aidetect.highlight.position;

import android.graphics.RectF;

import net.dalrezo.aidetect.highlight.HighLight;

public abstract class OnBaseCallback {
    protected float offset;

    public OnBaseCallback(float offset) {
        this.offset = offset;
    }

    public void posOffset(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
    }
}
