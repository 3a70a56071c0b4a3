// Stand-in for the PhotoView zoomable image view bundled in the AI SDK: a plain ImageView (no pinch zoom).
package net.dalrezo.aidetect.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
