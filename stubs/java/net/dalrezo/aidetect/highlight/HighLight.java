// Stand-in for the HighLight guide-overlay library bundled in the AI SDK: show() lays a plain mask of maskColor over the screen, remove() takes it off; the anchors' tip layouts are not drawn.
package net.dalrezo.aidetect.highlight;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import net.dalrezo.aidetect.highlight.interfaces.HighLightInterface;
import net.dalrezo.aidetect.highlight.position.OnBaseCallback;
import net.dalrezo.aidetect.highlight.shape.RectLightShape;

public class HighLight {
    private final Activity activity;
    private int maskColor = 0xCC000000;
    private View mask;

    public static class MarginInfo {
        public float topMargin, leftMargin, rightMargin, bottomMargin;
    }

    public HighLight(Context context) {
        activity = (Activity) context;
    }

    public HighLight maskColor(int color) {
        maskColor = color;
        return this;
    }

    public HighLight autoRemove(boolean autoRemove) {
        return this;
    }

    /** The callback runs once the screen is laid out. */
    public HighLight setOnLayoutCallback(final HighLightInterface.OnLayoutCallback callback) {
        activity.getWindow().getDecorView().post(() -> callback.onLayouted(this));
        return this;
    }

    public HighLight addHighLight(int viewId, int decorLayoutId, OnBaseCallback onPosCallback, RectLightShape lightShape) {
        return this;
    }

    public HighLight show() {
        if (mask == null) {
            mask = new View(activity);
            mask.setBackgroundColor(maskColor);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(mask);
        }
        return this;
    }

    public HighLight remove() {
        if (mask != null) ((ViewGroup) mask.getParent()).removeView(mask);
        mask = null;
        return this;
    }
}
